/*
 * Checks the dashboard fragment of HomeScreenActivity against the test server. It covers the badge
 * counts and the news marquee, a section card, the exit dialog after two back presses, and the
 * update dialog. Badges are read as their text or as "hidden", and the tests wait for loaded data
 * with waitFor. HomeFragment.clickCount is static, so the tests that count presses reset it first.
 * One update test captures the background update check and the other waits for it; both look for
 * its dialog by its text.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evdarel.Photo.AlbumFragment;
import com.evdarel.circular.CircularFragment;
import com.triz.vidhyadeepcampus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The dashboard: badge counts and news from the server, section cards, exit and update dialogs. */
public class HomeFragmentTest extends SchoolTestBase {

    private static String badge(View root, int id) {
        TextView dot = root.findViewById(id);
        // A hidden badge reads "hidden", so a missing count fails with a plain value instead of
        // whatever text the view still holds.
        return dot.getVisibility() == View.VISIBLE ? dot.getText().toString() : "hidden";
    }

    @Test
    public void countsAndNewsComeFromTheServer() {
        HomeScreenActivity home = home(PARENT, "0", "");
        View root = shown(home).getView();
        // Waits on one badge only; the other badges are checked right after, so they must be
        // filled by then.
        waitFor(() -> badge(root, R.id.dot_attendance).equals("2"));
        assertEquals("4", badge(root, R.id.dot_assignment));
        assertEquals("4", badge(root, R.id.dot_circular));
        assertEquals("3", badge(root, R.id.dot_examSchedule));
        assertEquals("2", badge(root, R.id.dot_image_gallery));
        assertEquals("3", badge(root, R.id.dot_video_gallery));
        assertEquals(View.VISIBLE, root.findViewById(R.id.marquee).getVisibility());
    }

    @Test
    public void emptyNewsHidesTheMarquee() {
        HomeScreenActivity home = home("9123456789", "0", "");
        View root = shown(home).getView();
        waitFor(() -> badge(root, R.id.dot_attendance).equals("1"));
        assertEquals(View.GONE, root.findViewById(R.id.marquee).getVisibility());
    }

    @Test
    public void serverDownHidesTheMarquee() {
        signIn(PARENT, "0");
        // The server stops after sign-in, so only the dashboard's own requests fail.
        server.stop();
        try {
            HomeScreenActivity home = open("");
            View marquee = shown(home).getView().findViewById(R.id.marquee);
            waitFor(() -> marquee.getVisibility() == View.GONE);
        } finally {
            // Restarted in finally so later tests still have a server even when this test fails.
            restartServer();
        }
    }

    @Test
    public void cardOpensItsSection() {
        HomeScreenActivity home = home(PARENT, "0", "");
        shown(home).getView().findViewById(R.id.card_circular).performClick();
        assertTrue(shown(home) instanceof CircularFragment);
    }

    /** One press of the back key: the key goes down and comes up. */
    private static void pressBack(View root) {
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceAsksBeforeExit() {
        HomeFragment.clickCount = 0;
        HomeScreenActivity home = home(PARENT, "0", "");
        View root = shown(home).getView();
        pressBack(root);
        pressBack(root);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Choosing no closes the dialog and sets the count back to 0, so two more presses are
        // needed before it asks again.
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, HomeFragment.clickCount);
        pressBack(root);
        pressBack(root);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnceDoesNotAskYet() {
        HomeFragment.clickCount = 0;
        HomeScreenActivity home = home(PARENT, "0", "");
        pressBack(shown(home).getView());
        assertEquals(1, HomeFragment.clickCount);
        // Checks that no dialog shown so far has a yes button, which is what marks the exit
        // dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.yes));
        }
    }

    @Test
    public void updateCheckEndingAfterTheGalleryOpenedShowsNoDialog() {
        HomeScreenActivity home = home(PARENT, "0", "CIRCULAR");
        List<Runnable> updateChecks = new ArrayList<>();
        // AsyncTasks now go into this list instead of running, so the update check can be finished
        // at a chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(updateChecks::add);
        // Home from the drawer has no back-stack entry; the gallery then replaces it before its
        // update check has ended.
        home.onOptionClicked(0, null);
        shown(home).getView().findViewById(R.id.card_image_gallery).performClick();
        assertTrue(shown(home) instanceof AlbumFragment);
        // Exactly one check has started; running it only now makes it end after the dashboard has
        // been replaced.
        assertEquals(1, updateChecks.size());
        updateChecks.get(0).run();
        shown(home);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(shown.getWindow().getDecorView()).contains("New Update Available"));
        }
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() {
        HomeScreenActivity home = home(PARENT, "0", "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("New Update Available"));
        Dialog update = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button.
        update.findViewById(android.R.id.button1).performClick();
        // Gives the click's work time to run before the started activity is read.
        advance(10);
        Intent store = nextStarted();
        // The listing link is the store address followed by the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.triz.vidhyadeepcampus", store.getDataString());
    }
}
