/*
 * Plays a single YouTube video chosen earlier in VideoGalleryFragment, taking its title and path
 * from that class's static fields, which must be set before this fragment is created. onCreateView
 * hides the list, shows the player, initializes it with fixed options and starts playback. A key
 * listener on the root view stops the player and restores the gallery title when back is pressed.
 */
package com.evdarel.Video;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.Video.player.PlayerOptions;
import com.evdarel.Video.enums.VideoQuality;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

public class VideoFragment extends androidx.fragment.app.Fragment {
    StudentDataStore prefs;
    RecyclerView recyclerView;
    YoutubePlayerView youtubePlayerView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        View view = inflater.inflate(R.layout.album_fragment_main, container, false);
        getActivity().setTitle(VideoGalleryFragment.selectedVideoTitle);
        StudentDataStore studentDataStore = new StudentDataStore(getActivity());
        prefs = studentDataStore;
        studentDataStore.getValue("CURRENT_STUDENT_SELECTED");
        recyclerView = view.findViewById(R.id.list_view);
        this.youtubePlayerView = (YoutubePlayerView) view.findViewById(R.id.youtubePlayerView);
        // Sizes the player from the activity before it is initialized.
        this.youtubePlayerView.setAutoPlayerHeight(getActivity());
        this.recyclerView.setVisibility(View.GONE);
        this.youtubePlayerView.setVisibility(View.VISIBLE);
        // The root view must be focusable and focused in touch mode, or it never receives the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    VideoFragment.this.youtubePlayerView.stop();
                    VideoFragment.this.getActivity().setTitle(VideoFragment.this.getResources().getString(R.string.VideoGallery));
                }
                // Returning false leaves the back press unconsumed, so normal back handling still
                // runs after the player is stopped.
                return false;
            }
        });
        this.youtubePlayerView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        PlayerOptions playerOptions = new PlayerOptions();
        // Full volume and the small playback quality are fixed here for every video.
        playerOptions.setVolume(100);
        playerOptions.setPlaybackQuality(VideoQuality.small);
        this.youtubePlayerView.initialize(VideoGalleryFragment.selectedVideoPath, playerOptions, new YoutubePlayerView.YouTubeListener() {
            // Log lines carry the fragment's file name and the callback's method name through
            // Logger.
            public void onReady() {
                Logger.info("onReady()");
            }

            public void onCurrentSecond(double second) {}

            public void onStateChange(YoutubePlayerView.State state) {
                Logger.info("onStateChange(" + state + ")");
            }

            public void onPlaybackQualityChange(String quality) {
                String str = "onPlaybackQualityChange(" + quality + ")";
            }

            public void onDuration(double duration) {
                Logger.info("onDuration(" + duration + ")");
            }

            public void onLog(String message) {
                Logger.debug(message);
            }

            public void onApiChange(String change) {
                String str = "onApiChange(" + change + ")";
            }

            public void onError(String error) {
                String str = "onError(" + error + ")";
            }

            public void onPlaybackRateChange(String rate) {
                String str = "onPlaybackRateChange(" + rate + ")";
            }
        });
        // Playback is requested right after initialize, in the same call.
        this.youtubePlayerView.play();
        return view;
    }
}
