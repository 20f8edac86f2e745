/*
 * Shows each dialog type through ProgressDialogHelper and inspects the MessageDialog it keeps in
 * progressDialog. The checks are whether the dialog is showing and not cancelable, whether it
 * holds a progress bar or a button, and the title's text and colour. Type names are matched
 * exactly, so a lowercase name falls back to the plain dialog.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdarel.Dialogs.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogHelperTest {
    private static final int BLACK = Color.BLACK;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ProgressDialogHelper helper = new ProgressDialogHelper(activity);

    @Test
    public void eachTypeNameGivesItsKindOfDialog() {
        assertBothShows("PROGRESS_TYPE", true, BLACK);
        assertBothShows("ERROR_TYPE", false, Color.rgb(198, 40, 40));
        assertBothShows("SUCCESS_TYPE", false, Color.rgb(46, 125, 50));
        assertBothShows("WARNING_TYPE", false, Color.rgb(230, 81, 0));
        assertBothShows("NORMAL_TYPE", false, BLACK);
        // Lowercase does not match PROGRESS_TYPE, so this gives the plain dialog with a black
        // title and a button.
        assertBothShows("progress_type", false, BLACK);
    }

    @Test
    public void dismissClosesOnlyTheLatestDialog() {
        helper.show("PROGRESS_TYPE");
        // progressDialog holds the latest dialog, so each reference is taken right after its show
        // call.
        MessageDialog first = helper.progressDialog;
        helper.showWithMessage("ERROR_TYPE", "Failed");
        MessageDialog second = helper.progressDialog;

        helper.dismiss();

        assertFalse(second.isShowing());
        // Dismiss leaves the earlier dialog showing, because the helper tracks only the newest
        // one.
        assertTrue(first.isShowing());
    }

    /** Checks show (title "Loading...") and showWithMessage (the message as title) for a type. */
    private void assertBothShows(String type, boolean progress, int titleColor) {
        helper.show(type);
        assertDialog("Loading...", progress, titleColor);
        helper.showWithMessage(type, "Saved 3 items");
        assertDialog("Saved 3 items", progress, titleColor);
    }

    private void assertDialog(String title, boolean progress, int titleColor) {
        MessageDialog dialog = helper.progressDialog;
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Gathers every view in the dialog's window, each parent before its children.
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int bars = 0, buttons = 0;
        TextView titleView = null;
        for (View v : views) {
            // Button is tested before TextView because a Button is itself a TextView; otherwise a
            // button's label could be taken as the title.
            if (v instanceof ProgressBar) bars++;
            else if (v instanceof Button) buttons++;
            else if (v instanceof TextView && titleView == null) titleView = (TextView) v;
        }
        // A progress dialog has one bar and no button; every other type has one button and no bar.
        assertEquals(progress ? 1 : 0, bars);
        assertEquals(progress ? 0 : 1, buttons);
        assertEquals(title, titleView.getText().toString());
        assertEquals(titleColor, titleView.getCurrentTextColor());
    }

    /**
     * A depth-first pre-order walk that adds each view before its children.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
