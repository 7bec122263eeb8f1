/*
 * Contract for a video surface view: callers feed it the video's size, rotation, sample aspect
 * ratio and aspect mode, and register callbacks that report surface creation, change and sizing. A
 * nested factory attaches an IMediaPlayer and creates the view, and each callback receives that
 * factory as its holder.
 */
package app.ui.player;

import android.view.View;

import androidx.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoRenderView {


    interface RenderViewCallback {
        void onSurfaceCreated(@NonNull VideoRenderView.RenderViewFactory holder);

        void onSurfaceChanged(@NonNull VideoRenderView.RenderViewFactory holder, int format, int w, int h);

        void onSurfaceSized(@NonNull VideoRenderView.RenderViewFactory holder, int width, int height);
    }

    interface RenderViewFactory {
        void attachPlayer(IMediaPlayer mp);

        VideoRenderView createView();
    }

    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int degree);

    void setSarSize(int num, int den);

    boolean isValid();

    void addRenderCallback(@NonNull RenderViewCallback callback);

    void removeRenderCallback(@NonNull RenderViewCallback callback);

    View getView();

}
