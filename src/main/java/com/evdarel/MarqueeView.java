/*
 * Draws one string repeated across its width and scrolls it left by animating translationX with a
 * ValueAnimator that repeats forever. setText measures the text plus spacing as one cycle width,
 * sets the cycle duration from speed, and gives the view a negative right margin of one cycle so a
 * copy always follows the visible part. start, pause and reset drive the animator through the
 * running flag. The attach and detach callbacks stop it and restart it with the window.
 */
package com.evdarel;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class MarqueeView extends View {
    private String text;
    private TextPaint textPaint;
    /**
     * Scroll speed in pixels per second; one cycle lasts 1000 * textWidth / speed milliseconds,
     * e.g. a width of 200 px at speed 50 gives 4000 ms.
     */
    private int speed;
    private int spacing;
    private float offset;
    /**
     * Offset at which each animation cycle begins; pause stores the current offset here so the
     * next start resumes from it.
     */
    private float baseOffset;
    private float textWidth;
    private ValueAnimator animator;
    private TimeInterpolator interpolator;
    private boolean running;
    /** Set while the view is off its window; the animator would hold it and its context. */
    private boolean detached;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        baseOffset = 0;
        offset = baseOffset;
        // Values are read by index from Styleable.MarqueeView, with a default for any attribute
        // left out of the XML.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.MarqueeView);
        speed = array.getDimensionPixelSize(0, 50);
        int textColor = array.getColor(1, Color.BLACK);
        int textSize = array.getDimensionPixelSize(3, 24);
        int shadowColor = array.getColor(2, 0);
        float shadowRadius = array.getFloat(6, 0F);
        float shadowDx = array.getFloat(4, 0F);
        float shadowDy = array.getFloat(5, 0F);
        spacing = array.getDimensionPixelOffset(7, 10);
        array.recycle();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    private void createAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(interpolator == null ? new LinearInterpolator() : interpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Moves one cycle width per repeat and wraps back by one width once past
                // -textWidth. For example, baseOffset -50, width 200 and fraction 0.9 give -230,
                // shown as -30. That looks the same because the copies repeat every width.
                float value = animation.getAnimatedFraction();
                offset = baseOffset - textWidth * value;
                if (offset < -textWidth) {
                    offset += textWidth;
                }
                setTranslationX(offset);
            }
        });
    }

    public void pause() {
        if (animator != null) {
            animator.cancel();
            // Applies the same wrap as the update listener so the stored base stays within one
            // width.
            if (offset <= -textWidth) {
                offset += textWidth;
            }
            baseOffset = offset;
            setTranslationX(baseOffset);
        }
        running = false;
    }

    public void start() {
        if (animator == null) {
            createAnimator();
        }
        if (running) {
            return;
        }
        running = true;
        // The duration comes from the width measured in setText, so text should be set before
        // starting.
        animator.setDuration((long) (1000 * textWidth / speed));
        // Off the window it waits for onAttachedToWindow.
        if (!detached) animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only an animation that was running when the view left the window.
        if (detached && running) {
            animator.start();
        }
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Drops the animator, so the next start builds a new one and picks up any interpolator set
     * since.
     */
    public void reset() {
        if (animator != null) {
            animator.cancel();
            offset = 0;
            baseOffset = offset;
            setTranslationX(0);
            animator = null;
        }
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text) || textWidth == 0) {
            return;
        }
        // Copies are drawn one width apart from x 0 until the view width is covered; the baseline
        // sits below the top padding by the font ascent.
        for (float i = 0; i < getWidth(); i += textWidth) {
            canvas.drawText(text, i, getPaddingTop() - textPaint.ascent(), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height fits one line of text plus vertical padding; width takes the size from the spec
        // whatever its mode.
        int contentHeight = (int) (textPaint.descent() - textPaint.ascent());
        int height = contentHeight + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Read only when the animator is created, so it takes effect on the first start or after
     * reset.
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setText(String text) {
        this.text = text;
        textWidth = textPaint.measureText(this.text) + spacing;
        // A running marquee keeps its speed for the new width.
        if (animator != null) animator.setDuration((long) (1000 * textWidth / speed));
        // The cast needs the view to sit in a LinearLayout with its layout params already set.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.rightMargin = -(int) textWidth;
        setLayoutParams(params);
        invalidate();
    }
}
