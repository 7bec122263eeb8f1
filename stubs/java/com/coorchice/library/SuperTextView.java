// Stand-in for SuperTextView (com.coorchice.library, not on Maven Central): a TextView with a state drawable and the animation hooks f.e.a.* use.
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sotv.cr.vod.R;

public class SuperTextView extends TextView {

    // show the state drawable
    public boolean showState;
    // animation: animating keeps the frame loop running, restartAnim restarts it when it ends,
    // animThread is its thread, frameRate the frames per second, invalidateRunnable the frame runnable
    public volatile boolean animating;
    public volatile boolean restartAnim;
    public volatile Thread animThread;
    public int frameRate = 60;
    public final Runnable invalidateRunnable = new f.e.a.InvalidateRunnable(this);

    private Drawable drawable;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        drawable = ta.getDrawable(R.styleable.SuperTextView_stv_state_drawable);
        ta.recycle();
    }

    // sets the state drawable
    public void setDrawable(int resId) {
        drawable = getContext().getDrawable(resId);
        postInvalidate();
    }

    // starts the frame loop, or restarts it when it runs
    public void startAnim() {
        restartAnim = true;
        animating = false;
        if (animThread == null) {
            animating = true;
            animThread = new Thread(new f.e.a.AnimLoop(this));
            animThread.start();
        }
    }

    /**
     * Always 0 in this stub; SuperTextView returns the stroke width set on the view.
     */
    public float getStrokeWidth() {
        return 0;
    }

    /**
     * Eight zero radii here, whatever was set; SuperTextView returns the view's corner radii.
     */
    public float[] getCorners() {
        return new float[8];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showState && drawable != null) {
            // centred, at its own size where it has one and fits, else filling the view
            int w = drawable.getIntrinsicWidth() > 0 ? Math.min(drawable.getIntrinsicWidth(), getWidth()) : getWidth();
            int h = drawable.getIntrinsicHeight() > 0 ? Math.min(drawable.getIntrinsicHeight(), getHeight()) : getHeight();
            int left = getScrollX() + (getWidth() - w) / 2;
            int top = getScrollY() + (getHeight() - h) / 2;
            drawable.setBounds(left, top, left + w, top + h);
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    // draws on the view (adjust) and may take its touches (onTouch)
    public abstract static class Adjuster {
        protected Opportunity opportunity = Opportunity.BEFORE_TEXT;

        public abstract void adjust(SuperTextView view, Canvas canvas);

        public boolean onTouch(SuperTextView view, MotionEvent event) {
            return false;
        }

        // when adjust() draws
        public enum Opportunity {
            BEFORE_DRAWABLE, BEFORE_TEXT, AT_LAST
        }
    }
}
