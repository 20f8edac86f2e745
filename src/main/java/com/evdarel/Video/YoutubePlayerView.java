/*
 * Loads a generated HTML page that builds YouTube's iframe player for one video and wires each
 * player event to a Java bridge named "Android". Bridge calls arrive off the main thread, so each
 * one is posted to the view's thread before it reaches the listener. play and stop act at once
 * only after the page reports ready. Until then a play call is remembered in playWhenReady and
 * replayed from the ready callback.
 */
package com.evdarel.Video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evdarel.Video.player.PlayerOptions;

/**
 * A WebView holding YouTube's iframe player for one video. The page reports the player's events
 * through a JavaScript bridge, and they reach the YouTubeListener on the main thread.
 */
public class YoutubePlayerView extends WebView {

    /**
     * NONE stands for any state number the mapping does not know.
     */
    public enum State {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(State state);

        void onPlaybackQualityChange(String quality);

        void onPlaybackRateChange(String rate);

        void onError(String error);

        void onApiChange(String change);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void onLog(String message);
    }

    private YouTubeListener listener;
    private boolean ready;
    /**
     * Set by play and cleared by stop, so whichever of the two ran last before the ready callback
     * decides whether playback starts then.
     */
    private boolean playWhenReady;

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the player page for the video at videoPath, any YouTube link form. */
    public void initialize(String videoPath, PlayerOptions options, YouTubeListener listener) {
        this.listener = listener;
        // A new page starts out not ready, so play calls made before it reports ready are held.
        ready = false;
        getSettings().setJavaScriptEnabled(true);
        // Lets player.playVideo start playback without a tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new Bridge(), "Android");
        setWebViewClient(new VideoWebViewClient());
        // The YouTube base URL gives the page that origin rather than a blank one.
        loadDataWithBaseURL("https://www.youtube.com", playerPage(VideoGalleryFragment.extractYoutubeId(videoPath), options),
                "text/html", "utf-8", null);
    }

    /**
     * The volume and the quality's name are written into the onReady handler, which applies them
     * and then reports ready and the duration. A timer then reports the current time once a
     * second. Other player events forward their data as strings, except the state, which goes as
     * its number, and API changes, which always send "api".
     */
    static String playerPage(String videoId, PlayerOptions options) {
        return "<!DOCTYPE html><html><body style=\"margin:0;background:#000\"><div id=\"player\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
                + "var player;window.onerror=function(m){Android.onLog(String(m));};"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + videoId + "',playerVars:{playsinline:1},events:{"
                + "onReady:function(e){e.target.setVolume(" + options.getVolume() + ");"
                + "e.target.setPlaybackQuality('" + options.getPlaybackQuality().name() + "');"
                + "Android.onReady();Android.onDuration(e.target.getDuration());},"
                + "onStateChange:function(e){Android.onStateChange(e.data);},"
                + "onPlaybackQualityChange:function(e){Android.onPlaybackQualityChange(String(e.data));},"
                + "onPlaybackRateChange:function(e){Android.onPlaybackRateChange(String(e.data));},"
                + "onError:function(e){Android.onError(String(e.data));},"
                + "onApiChange:function(){Android.onApiChange('api');}}});"
                + "setInterval(function(){if(player&&player.getCurrentTime)Android.onCurrentSecond(player.getCurrentTime());},1000);}"
                + "</script></body></html>";
    }

    /** Plays now, or as soon as the player is ready. */
    public void play() {
        playWhenReady = true;
        if (ready) {
            loadUrl("javascript:player.playVideo()");
        }
    }

    public void stop() {
        playWhenReady = false;
        if (ready) {
            loadUrl("javascript:player.stopVideo()");
        }
    }

    /** Makes the player as high as a 16:9 picture of the screen's width. */
    public void setAutoPlayerHeight(Context context) {
        // With a screen 1080 pixels wide the height is 1080 * 9 / 16 = 607, because integer
        // division drops the half. The layout params must already exist.
        getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        requestLayout();
    }

    private class Bridge {

        @JavascriptInterface
        public void onReady() {
            // ready is set inside the posted runnable, so it changes on the view's thread in step
            // with the listener call.
            post(() -> {
                ready = true;
                listener.onReady();
                // Calling play again now loads playVideo, because ready is true.
                if (playWhenReady) {
                    play();
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final int state) {
            // Follows the iframe API's numbers: -1 unstarted, 0 ended, 1 playing, 2 paused, 3
            // buffering, 5 cued; anything else, such as 4, becomes NONE.
            post(() -> listener.onStateChange(state == -1 ? State.UNSTARTED : state == 0 ? State.ENDED
                    : state == 1 ? State.PLAYING : state == 2 ? State.PAUSED
                    : state == 3 ? State.BUFFERING : state == 5 ? State.CUED : State.NONE));
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(final String quality) {
            post(() -> listener.onPlaybackQualityChange(quality));
        }

        @JavascriptInterface
        public void onPlaybackRateChange(final String rate) {
            post(() -> listener.onPlaybackRateChange(rate));
        }

        @JavascriptInterface
        public void onError(final String error) {
            post(() -> listener.onError(error));
        }

        @JavascriptInterface
        public void onApiChange(final String change) {
            post(() -> listener.onApiChange(change));
        }

        @JavascriptInterface
        public void onCurrentSecond(final double second) {
            post(() -> listener.onCurrentSecond(second));
        }

        @JavascriptInterface
        public void onDuration(final double duration) {
            post(() -> listener.onDuration(duration));
        }

        @JavascriptInterface
        public void onLog(final String message) {
            post(() -> listener.onLog(message));
        }
    }
}
