/*
 * Drives the home screen through the photo and video sections against the test server. The tests
 * tap list rows and check which fragment is shown, the screen title, and what reached the
 * PhotoView or YoutubePlayerView. The video test also calls the player's JavaScript bridge by
 * reflection, acting as the page, and checks the javascript URLs that play and stop load.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evdarel.Photo.ImageGalleryFragment;
import com.evdarel.Photo.PhotoGalleryFragment;
import com.evdarel.Photo.PhotoView;
import com.evdarel.Video.VideoFragment;
import com.evdarel.Video.YoutubePlayerView;
import com.triz.vidhyadeepcampus.R;

import org.junit.Test;

import java.lang.reflect.Method;

/** Photo albums down to the zoomable pager, and the video list to the player. */
public class GalleryTest extends SchoolTestBase {

    @Test
    public void albumOpensItsPhotosAndAPhotoOpensTheZoomablePager() {
        HomeScreenActivity home = home(PARENT, "0", "PHOTO_GALLERY");
        row(list(home, 2), 0).findViewById(R.id.items).performClick();
        assertTrue(shown(home) instanceof PhotoGalleryFragment);
        assertEquals("Annual Sports Day 2026", home.getTitle().toString());
        // Tapping the second photo must open the pager at index 1, that photo's position.
        row(list(home, 3), 1).findViewById(R.id.galleryImage).performClick();
        assertTrue(shown(home) instanceof ImageGalleryFragment);
        ViewPager pager = shown(home).getView().findViewById(R.id.animal_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // Passes once the image loader has set a drawable on a PhotoView page.
        waitFor(() -> photo(pager) != null && photo(pager).getDrawable() != null);
    }

    @Test
    public void albumWithoutAnIdOpensLikeTheOthers() {
        // The third album in this user's list is the one without an id.
        HomeScreenActivity home = home("9123456789", "0", "PHOTO_GALLERY");
        row(list(home, 3), 2).findViewById(R.id.items).performClick();
        assertTrue(shown(home) instanceof PhotoGalleryFragment);
        assertEquals("Sports Meet 2026", home.getTitle().toString());
    }

    @Test
    public void photoThatFailsToLoadShowsTheErrorImage() {
        HomeScreenActivity home = home("9123456789", "0", "PHOTO_GALLERY");
        row(list(home, 3), 0).findViewById(R.id.items).performClick();
        row(list(home, 3), 2).findViewById(R.id.galleryImage).performClick();
        ViewPager pager = shown(home).getView().findViewById(R.id.animal_view_pager);
        // Pages are matched by transition name because the pager can hold neighbouring pages in
        // any child order; the error check uses the resource the drawable was created from.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                PhotoView page = (PhotoView) pager.getChildAt(i);
                if ("Bridge model".equals(page.getTransitionName()) && page.getDrawable() != null) {
                    return shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.error;
                }
            }
            return false;
        });
    }

    /**
     * Returns the first PhotoView child, or null before the pager has added its pages.
     */
    private static PhotoView photo(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PhotoView) {
                return (PhotoView) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void videoOpensThePlayerPageForItsId() throws Exception {
        HomeScreenActivity home = home(PARENT, "0", "VIDEO_GALLERY");
        row(list(home, 3), 1).findViewById(R.id.items).performClick();
        assertTrue(shown(home) instanceof VideoFragment);
        assertEquals("How plants make food", home.getTitle().toString());
        YoutubePlayerView player = shown(home).getView().findViewById(R.id.youtubePlayerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        String page = shadowOf(player).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("videoId:'Kp9sQ2wX4zL'"));
        assertTrue(page.contains("setVolume(100)") && page.contains("setPlaybackQuality('small')"));

        Object bridge = shadowOf(player).getJavascriptInterface("Android");
        Method ready = bridge.getClass().getMethod("onReady");
        // The Bridge class is private, so reflection needs setAccessible to invoke its public
        // method.
        ready.setAccessible(true);
        ready.invoke(bridge);
        // onReady only posts its work; advancing the clock runs it, and playVideo appears because
        // the fragment had already asked to play.
        advance(10);
        assertEquals("javascript:player.playVideo()", shadowOf(player).getLastLoadedUrl());
        // Back returns to the video gallery and stops the player on the way.
        shown(home).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:player.stopVideo()", shadowOf(player).getLastLoadedUrl());
        assertEquals("Video Gallery", home.getTitle().toString());
    }
}
