package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evdarel.circular.CircularFragment;
import com.triz.vidhyadeepcampus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard: badge counts and news from the server, section cards, exit and update dialogs. */
public class HomeFragmentTest extends SchoolTestBase {

    private static String badge(View root, int id) {
        TextView dot = root.findViewById(id);
        return dot.getVisibility() == View.VISIBLE ? dot.getText().toString() : "hidden";
    }

    @Test
    public void countsAndNewsComeFromTheServer() {
        HomeScreenActivity home = home(PARENT, "0", "");
        View root = shown(home).getView();
        waitFor(() -> root.findViewById(R.id.marquee).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(root, R.id.dot_attendance));
        assertEquals("4", badge(root, R.id.dot_assignment));
        assertEquals("4", badge(root, R.id.dot_circular));
        assertEquals("3", badge(root, R.id.dot_examSchedule));
        assertEquals("2", badge(root, R.id.dot_image_gallery));
        assertEquals("3", badge(root, R.id.dot_video_gallery));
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
        server.stop();
        try {
            HomeScreenActivity home = open("");
            View marquee = shown(home).getView().findViewById(R.id.marquee);
            waitFor(() -> marquee.getVisibility() == View.GONE);
        } finally {
            restartServer();
        }
    }

    @Test
    public void cardOpensItsSection() {
        HomeScreenActivity home = home(PARENT, "0", "");
        shown(home).getView().findViewById(R.id.card_circular).performClick();
        assertTrue(shown(home) instanceof CircularFragment);
    }

    @Test
    public void backTwiceAsksBeforeExit() {
        HomeFragment.clickCount = 0;
        HomeScreenActivity home = home(PARENT, "0", "");
        View root = shown(home).getView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, HomeFragment.clickCount);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() {
        HomeScreenActivity home = home(PARENT, "0", "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("New Update Available"));
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(android.R.id.button1).performClick();
        advance(10);
        Intent store = nextStarted();
        assertEquals("https://play.google.com/store/apps/details?id=com.triz.vidhyadeepcampus", store.getDataString());
    }
}
