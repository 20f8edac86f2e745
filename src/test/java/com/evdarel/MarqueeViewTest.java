package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.triz.vidhyadeepcampus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarqueeViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** What the view's interpolator answers; NaN means pass the elapsed fraction through. */
    private float fraction = Float.NaN;
    /** Each interpolator call as {uptime ms, elapsed fraction}. */
    private final List<float[]> samples = new ArrayList<>();

    private MarqueeView marquee(String speed, String spacing, String text) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (speed != null) {
            attrs.addAttribute(R.attr.speed, speed);
        }
        if (spacing != null) {
            attrs.addAttribute(R.attr.spacing, spacing);
        }
        MarqueeView view = new MarqueeView(context, attrs.build());
        new LinearLayout(context).addView(view,
                new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setInterpolator(input -> {
            samples.add(new float[]{SystemClock.uptimeMillis(), input});
            return Float.isNaN(fraction) ? input : fraction;
        });
        view.setText(text);
        return view;
    }

    /** Starts with a fixed animated fraction and runs the frames (the choreographer moves the clock). */
    private void run(MarqueeView view, float animatedFraction) {
        fraction = animatedFraction;
        view.start();
        SchoolTestBase.advance(50);
    }

    @Test
    public void offsetWrapsPastOneTextWidthAndPauseKeepsIt() {
        MarqueeView view = marquee(null, "300px", "");
        run(view, 1 / 3f);
        assertEquals(-100f, view.getTranslationX(), 0f);
        view.pause();
        assertEquals(-100f, view.getTranslationX(), 0f);

        // Documented example: base -100, width 300, fraction 0.9 gives -370, wrapped to -70.
        run(view, 0.9f);
        assertEquals(-70f, view.getTranslationX(), 0f);
    }

    @Test
    public void pauseAtMinusTextWidthFoldsBackToZero() {
        MarqueeView view = marquee(null, "300px", "");
        run(view, 1f);
        assertEquals(-300f, view.getTranslationX(), 0f);
        view.pause();
        assertEquals(0f, view.getTranslationX(), 0f);

        run(view, 0.5f);
        assertEquals(-150f, view.getTranslationX(), 0f);
    }

    @Test
    public void resetReturnsToZeroAndRestartsFromThere() {
        MarqueeView view = marquee(null, "300px", "");
        run(view, 0.5f);
        view.pause(); // base offset now -150
        view.reset();
        assertEquals(0f, view.getTranslationX(), 0f);

        run(view, 0.25f);
        assertEquals(-75f, view.getTranslationX(), 0f);
    }

    @Test
    public void durationIsOneTextWidthAtSpeed() {
        MarqueeView view = marquee("100px", "300px", "");
        view.start();
        SchoolTestBase.advance(10_000);
        // Time over fraction between the first frame past 0 and the last frame of the first
        // cycle: 1000 * 300 / 100 = 3000 ms.
        float[] first = null, last = null;
        for (float[] s : samples) {
            if (last != null && s[1] < last[1]) break;
            if (first == null && s[1] > 0) first = s;
            last = s;
        }
        assertEquals(3000f, (last[0] - first[0]) / (last[1] - first[1]), 0.5f);
    }

    @Test
    public void setTextPullsRightMarginInByTextWidthWithDefaults() {
        MarqueeView view = marquee(null, null, "Hello");
        TextPaint paint = new TextPaint();
        paint.setTextSize(24);
        int width = (int) (paint.measureText("Hello") + 10); // text size 24 px, spacing 10 px
        assertEquals(-width, ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin);
    }

    /** Runs the clock frame by frame, as a phone draws them. */
    private static void frames(long millis) {
        for (long t = 0; t < millis; t += 50) {
            SchoolTestBase.advance(50);
        }
    }

    @Test
    public void detachedMarqueeStandsStillUntilShownAgain() {
        // Frames come with the clock, as on a phone, not all at once.
        ShadowChoreographer.setPaused(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(screen);
        screen.setContentView(content);
        // One text width of 300 px at 50 px per second: a cycle takes 6 s.
        MarqueeView view = new MarqueeView(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.spacing, "300px").build());
        content.addView(view, new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText("");
        view.start();
        frames(500);
        assertNotEquals(0f, view.getTranslationX(), 0f);

        content.removeView(view);
        float left = view.getTranslationX();
        frames(1000);
        assertEquals(left, view.getTranslationX(), 0f);

        // Started while detached, as when a reply lands after its screen has gone.
        view.reset();
        view.start();
        frames(1000);
        assertEquals(0f, view.getTranslationX(), 0f);

        content.addView(view);
        frames(500);
        assertNotEquals(0f, view.getTranslationX(), 0f);
    }
}
