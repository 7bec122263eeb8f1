/*
 * Computes the size a video view should take from its measure specs, the video's pixel size,
 * sample aspect ratio, rotation and aspect mode, leaving the result in measuredWidth and
 * measuredHeight. measure is called with the view's specs after the video fields are set. A
 * rotation of 90 or 270 swaps the specs first, so the math runs in the video's own orientation.
 * Mode 3 passes the specs through unchanged; with no known video size the platform default size
 * stands; otherwise the result depends on whether the specs are AT_MOST, EXACTLY or neither.
 */
package app.ui.player;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {

    /**
     * Sample aspect ratio numerator and denominator; both must be positive to change the display
     * ratio.
     */
    public int videoSarNum;
    public int videoSarDen;

    /**
     * 可以理解为picture的dimension，或者 content的size
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * 经过测量之后的dimension
     */
    public int measuredWidth;
    public int measuredHeight;


    /**
     * Degrees; only 90 and 270 change anything, by swapping the specs and flipping the forced 16:9
     * and 4:3 ratios.
     */
    public int videoRotation;
    /**
     * 0: fit parent, 1: fill parent, 2 (and any other value): wrap content,
     * 3: match parent, 4: 16:9 fit parent, 5: 4:3 fit parent
     */
    public int aspectMode = 0;

    public VideoSizeMeasurer(View view) {
        new WeakReference<View>(view);
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {

        // With a quarter turn the view's width and height trade roles, so a 1920-wide, 1080-high
        // box is treated as 1080 wide and 1920 high.
        if (videoRotation == 90 || videoRotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        // getDefaultSize yields the spec size for AT_MOST and EXACTLY and the video size for
        // UNSPECIFIED; these values stand when the video size is unknown.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectMode != 3) {

            // Without a positive video width and height no ratio can be formed, so the defaults
            // above are kept.
            if (videoWidth > 0 && videoHeight > 0) {

                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

                if (widthSpecMode == View.MeasureSpec.AT_MOST
                        && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    // Ratio of the available box, compared below with the video's ratio to see
                    // which side the video fills first.
                    float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;

                    float displayRatio;

                    // Modes 4 and 5 force 16:9 or 4:3, inverted for quarter turns; other modes use
                    // the video's own ratio scaled by the SAR, e.g. 720x576 with SAR 16:15 gives
                    // 1.25 × 16/15 ≈ 1.333.
                    if (aspectMode == 4) {
                        switch (videoRotation) {
                            case 90:
                            case 270:
                                displayRatio = 9.0f / 16.0f;
                                break;
                            default:
                                displayRatio = 16.0f / 9.0f;
                                break;
                        }
                    } else if (aspectMode == 5) {
                        switch (videoRotation) {
                            case 90:
                            case 270:
                                displayRatio = 3.0f / 4.0f;
                                break;
                            default:
                                displayRatio = 4.0f / 3.0f;
                                break;
                        }
                    } else {
                        displayRatio = (float) videoWidth / (float) videoHeight;
                        if (videoSarNum > 0 && videoSarDen > 0) {
                            displayRatio = displayRatio * videoSarNum / videoSarDen;
                        }
                    }

                    // True when the video is relatively wider than the box, e.g. a 2:1 video (2.0)
                    // in an 800x600 box (1.333).
                    boolean isRatioMatchPort = (displayRatio > specAspectRatio);

                    switch (aspectMode) {
                        // Fill covers the whole box and overflows on one side: the 2:1 video in
                        // the 800x600 box gets height 600 and width 1200.
                        case 1:
                            if (isRatioMatchPort) {
                                height = heightSpecSize;
                                width = (int) (height * displayRatio);
                            } else {
                                width = widthSpecSize;
                                height = (int) (width / displayRatio);
                            }
                            break;
                        // Fit, also used by the forced 16:9 and 4:3 modes, keeps the video inside
                        // the box: the same case gives width 800 and height 400.
                        case 0:
                        case 4:
                        case 5:
                            if (isRatioMatchPort) {
                                width = widthSpecSize;
                                height = (int) (width / displayRatio);
                            } else {
                                height = heightSpecSize;
                                width = (int) (height * displayRatio);
                            }
                            break;
                        default:
                            // Wrap fits like mode 0 but never beyond the video's own pixels: a
                            // 640x320 video in the 800x600 box stays 640x320.
                            if (isRatioMatchPort) {
                                width = Math.min(videoWidth, widthSpecSize);
                                height = (int) (width / displayRatio);
                            } else {
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * displayRatio);
                            }
                            break;
                    }

                } else if (widthSpecMode == View.MeasureSpec.EXACTLY
                        && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // the size is fixed
                    int displayW = widthSpecSize;
                    // Integer cross-multiplication then shrinks one side to the video's ratio,
                    // ignoring SAR and aspectMode; a 640x320 video in an exact 800x600 box gets
                    // 800x400.
                    int displayH = heightSpecSize;

                    // for compatibility, we adjust size based on aspect ratio
                    if (videoWidth * displayH < displayW * videoHeight) {
                        displayW = displayH * videoWidth / videoHeight;
                    } else if (videoWidth * displayH > displayW * videoHeight) {
                        displayH = displayW * videoHeight / videoWidth;
                    }
                    width = displayW;
                    height = displayH;
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    int displayW = widthSpecSize;
                    // Height follows the video's ratio and is capped only when the height spec is
                    // AT_MOST and smaller.
                    int displayH = displayW * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && displayH > heightSpecSize) {
                        displayH = heightSpecSize;
                    }
                    width = displayW;
                    height = displayH;
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    int displayH = heightSpecSize;
                    // Width follows the video's ratio and is capped only when the width spec is
                    // AT_MOST and smaller.
                    int displayW = videoWidth * displayH / videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && displayW > widthSpecSize) {
                        displayW = widthSpecSize;
                    }
                    width = displayW;
                    height = displayH;
                } else {
                    // Neither spec is EXACTLY and at most one is AT_MOST: start from the video's
                    // pixels and scale down to that limit, e.g. 1920x1080 under a width AT_MOST of
                    // 800 becomes 800x450.
                    int displayW = videoWidth;
                    int displayH = videoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && displayH > heightSpecSize) {
                        displayW = displayW * heightSpecSize / displayH;
                        displayH = heightSpecSize;
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && displayW > widthSpecSize) {
                        displayH = videoHeight * widthSpecSize / videoWidth;
                        displayW = widthSpecSize;
                    }
                    width = displayW;
                    height = displayH;
                }
            }
        } else {
            // match parent keeps the (possibly swapped) measure specs unchanged
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        }
        measuredWidth = width;
        measuredHeight = height;
    }
}
