package com.views.medias;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Holds the player that the video view opened last, so a page can release it when it stops.
 */
public class MediaPlayerService {
    public static IMediaPlayer mediaPlayer;

    /**
     * Does nothing while mediaPlayer is null. The field keeps its value after release.
     */
    public static void releaseIjkMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
