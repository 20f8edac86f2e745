/*
 * Holds the volume and quality that the player page applies once it is ready, defaulting to 100
 * and medium.
 */
package com.evdarel.Video.player;

import com.evdarel.Video.enums.VideoQuality;

/**
 * Start-up settings of the YouTube player: volume 0..100 and playback quality.
 */
public class PlayerOptions {
    private int volume = 100;
    private VideoQuality playbackQuality = VideoQuality.medium;

    public void setVolume(int volume) {
        // There is no range check; the value goes into the page as given.
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setPlaybackQuality(VideoQuality playbackQuality) {
        this.playbackQuality = playbackQuality;
    }

    public VideoQuality getPlaybackQuality() {
        return playbackQuality;
    }
}
