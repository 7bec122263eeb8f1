/*
 * Wraps one IjkMediaPlayer per opened path: setVideoPath releases any previous player, creates a
 * new one, publishes it in MediaPlayerService's static field, routes its callbacks to the
 * listeners set on the view and starts asynchronous preparation. Until the prepared callback sets
 * the prepared flag, seekTo and start only record their request in seekWhenPrepared and
 * startWhenPrepared. That callback replays them in order: seek first, then start. While
 * unprepared, the queries answer without touching the player, and release resets every flag so the
 * next path starts clean.
 */
package com.views.medias;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Focusable video area that plays one path with the given HTTP headers. A seek or start asked
 * before the player is prepared is applied once it is.
 */
public class IjkVideoView extends FrameLayout {
    public IMediaPlayer mediaPlayer;
    public Map<String, String> headers;
    public boolean prepared;
    /**
     * Set by start and cleared by pause, completion and release; start sets it even when the
     * player is already prepared.
     */
    public boolean startWhenPrepared;
    /**
     * Pending seek in ms, where 0 means none, so a seek to position 0 asked before preparation is
     * not replayed.
     */
    public int seekWhenPrepared;

    public IMediaPlayer.OnPreparedListener preparedListener;
    public IMediaPlayer.OnCompletionListener completionListener;
    public IMediaPlayer.OnInfoListener infoListener;
    public IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    /** Headers sent with the next open. */
    public void setHeader(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setVideoPath(String path) {
        // Release also clears the pending seek and start, so requests made before this call do not
        // carry over to the new path; seekTo and start must follow setVideoPath.
        release();
        mediaPlayer = new IjkMediaPlayer();
        // Only the player opened last is kept here, so a page can free it without holding this
        // view.
        MediaPlayerService.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                // The external listener runs before the replay, so it sees a prepared player that
                // has not yet seeked or started; seekTo(90000) then start() asked earlier become
                // seekTo(90000) and start() right after it.
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A finished video counts as no longer asked to play, the same state pause leaves.
                startWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // After an error, seekTo and start only queue again and the queries return 0 and
                // -1, as before preparation.
                prepared = false;
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(path, headers);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void seekTo(int msec) {
        // Before preparation a later call replaces an earlier one, so only the last asked position
        // is applied.
        if (prepared) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
        startWhenPrepared = true;
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startWhenPrepared = false;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // While unprepared the duration is -1 but the position is 0, so an unknown length is told
        // apart from a start position.
        return prepared ? (int) mediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        release();
    }

    /** Stops and frees the player; a new path opens a fresh one. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared only while it still holds this view's player, so a newer player opened
            // elsewhere stays reachable for MediaPlayerService.
            if (MediaPlayerService.mediaPlayer == mediaPlayer) {
                MediaPlayerService.mediaPlayer = null;
            }
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
    }
}
