// Stand-in for ijkplayer's IjkMediaPlayer (no native decoders): opens the source, takes the duration from its MP4 header and runs a play clock; draws no picture.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = duration;
            if (onCompletion != null) {
                onCompletion.onCompletion(IjkMediaPlayer.this);
            }
        }
    };
    private String path;
    private Map<String, String> headers;
    private volatile boolean released;
    private boolean prepared, playing;
    private long duration, position, startedAt;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    /**
     * Unlike ijkplayer, which demuxes many formats through FFmpeg, this stub prepares only a
     * source whose box walk reaches an mvhd giving a positive duration. Anything else, such as a
     * non-200 HTTP reply or a read failure, calls onError with MEDIA_ERROR_UNKNOWN and extra 0.
     */
    @Override
    public void prepareAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long ms;
                try {
                    ms = readDuration();
                } catch (IOException e) {
                    ms = -1;
                }
                final long found = ms;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (found <= 0) {
                            if (onError != null) {
                                onError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                            }
                            return;
                        }
                        duration = found;
                        prepared = true;
                        if (onPrepared != null) {
                            onPrepared.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
        }, "ijk-prepare").start();
    }

    /** Reads boxes up to moov/mvhd: duration / timescale, in ms. */
    private long readDuration() throws IOException {
        InputStream in;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return -1;
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
        }
        try (DataInputStream data = new DataInputStream(in)) {
            while (!released) {
                long size = data.readInt() & 0xffffffffL;
                String type = new String(new byte[]{data.readByte(), data.readByte(), data.readByte(), data.readByte()}, "ISO-8859-1");
                long header = 8;
                if (size == 1) {
                    size = data.readLong();
                    header = 16;
                }
                if (type.equals("moov")) {
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = data.readInt() >>> 24;
                    data.skipBytes(version == 1 ? 16 : 8);
                    long timescale = data.readInt() & 0xffffffffL;
                    long units = version == 1 ? data.readLong() : data.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : units * 1000 / timescale;
                }
                if (size < header) {
                    return -1;
                }
                for (long left = size - header; left > 0; ) {
                    int n = data.skipBytes((int) Math.min(left, 1 << 20));
                    if (n <= 0) {
                        throw new EOFException();
                    }
                    left -= n;
                }
            }
            return -1;
        }
    }

    @Override
    public void start() {
        if (!prepared || playing || released) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, duration - position);
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    /**
     * Unlike ijkplayer's asynchronous seek, the position moves at once, clamped to 0..duration,
     * and nothing is read from the source.
     */
    @Override
    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * The position is the uptime elapsed since start added to the stored position, capped at the
     * duration, rather than the time of a decoded frame.
     */
    @Override
    public long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void release() {
        stop();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }
}
