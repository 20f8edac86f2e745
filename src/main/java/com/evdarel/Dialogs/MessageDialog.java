/*
 * Builds a dialog with one title in code when it is first created, reading the type, title text,
 * bar colour and confirm listener at that moment, so each setter must run before the dialog is
 * shown. Type 5 adds an indeterminate spinner tinted with the ProgressHelper colour. Any other
 * type adds an OK button that either hands the dialog to the confirm listener or dismisses it. The
 * setters return the dialog so calls can be chained.
 */
package com.evdarel.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog of one type: 0 normal, 1 error, 2 success, 3 warning, 5 progress. The progress
 * type shows a spinner under its title; the others show their title in the type's colour and an OK
 * button.
 */
public class MessageDialog extends Dialog {
    public static final int PROGRESS_TYPE = 5;

    public interface OnDialogActionListener {
        void onClick(MessageDialog dialog);
    }

    /** Holds the colour of the progress spinner. */
    public static class ProgressHelper {
        private int barColor = Color.GRAY;

        public void setBarColor(int color) {
            barColor = color;
        }
    }

    private final int type;
    private final ProgressHelper progressHelper = new ProgressHelper();
    private String titleText;
    private OnDialogActionListener confirmListener;

    public MessageDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no title bar, only the views built here show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, not density-independent units.
        content.setPadding(48, 48, 48, 48);
        TextView title = new TextView(getContext());
        title.setText(titleText);
        title.setTextSize(18);
        // Types 1, 2 and 3 get red, green and orange; every other type, including 0, 4 and 5, gets
        // black.
        title.setTextColor(type == 1 ? Color.rgb(198, 40, 40) : type == 2 ? Color.rgb(46, 125, 50)
                : type == 3 ? Color.rgb(230, 81, 0) : Color.BLACK);
        content.addView(title);
        if (type == PROGRESS_TYPE) {
            ProgressBar spinner = new ProgressBar(getContext());
            // The colour is read once, here, so calling setBarColor after the dialog has been
            // created has no effect.
            spinner.setIndeterminateTintList(ColorStateList.valueOf(progressHelper.barColor));
            content.addView(spinner);
        } else {
            Button confirm = new Button(getContext());
            confirm.setText("OK");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A set listener replaces the default dismissal, so it must close the dialog
                    // itself, for example with close().
                    if (confirmListener != null) {
                        confirmListener.onClick(MessageDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
            content.addView(confirm);
        }
        setContentView(content);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public MessageDialog setTitleText(String text) {
        titleText = text;
        return this;
    }

    public MessageDialog setConfirmClickListener(OnDialogActionListener listener) {
        confirmListener = listener;
        return this;
    }

    /** Closes the dialog; the same as dismiss. */
    public void close() {
        dismiss();
    }
}
