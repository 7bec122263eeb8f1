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
    // animation: z keeps the frame loop running, A restarts it when it ends, B is its thread,
    // a0 the frames per second, b0 the frame runnable
    public volatile boolean z;
    public volatile boolean A;
    public volatile Thread B;
    public int a0 = 60;
    public final Runnable b0 = new f.e.a.b(this);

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
    public void b() {
        A = true;
        z = false;
        if (B == null) {
            z = true;
            B = new Thread(new f.e.a.a(this));
            B.start();
        }
    }

    public float getStrokeWidth() {
        return 0;
    }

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

    // draws on the view (a(SuperTextView, Canvas)) and may take its touches
    public abstract static class a {
        protected a_2 a_3 = a_2.BEFORE_TEXT;

        public abstract void a(SuperTextView view, Canvas canvas);

        public boolean a(SuperTextView view, MotionEvent event) {
            return false;
        }

        // when a() draws
        public enum a_2 {
            BEFORE_DRAWABLE, BEFORE_TEXT, AT_LAST
        }
    }
}
