/*
 * Draws content at the horizontal position offsetX and moves it left by 2 px every 16 ms, using
 * this view as a Runnable posted to its own queue. Once the text has fully left the view, it
 * starts again from the right edge. The scrolling flag keeps a single chain of posts alive. For
 * example, 300 px of text in a 1000 px wide view moves 1300 px per pass, which takes 650 steps or
 * about 10.4 s.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One line of notice text that scrolls from the right edge to the left, over and over.
 */
public class MarqueeView extends View implements Runnable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String content = "";
    /**
     * The x position of the text's left edge. It goes negative while the text leaves on the left.
     */
    public float offsetX;
    public boolean scrolling;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        paint.setTextSize(px);
        // A new layout is needed because onMeasure takes the height from the text size.
        requestLayout();
    }

    /** Shows new text, starting again from the right edge. */
    public void setContent(String text) {
        content = text == null ? "" : text;
        // Before layout, getWidth() is 0, so the first pass then starts at the left edge.
        offsetX = getWidth();
        startScroll();
    }

    public void startScroll() {
        // Without this check, a second call would start another chain of posts and double the
        // speed.
        if (!scrolling) {
            scrolling = true;
            post(this);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        offsetX -= 2;
        // The text is wrapped only once its whole measured width is off the left edge.
        if (offsetX < -paint.measureText(content)) {
            offsetX = getWidth();
        }
        invalidate();
        if (scrolling) {
            postDelayed(this, 16);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(fm.bottom - fm.top) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative and bottom is positive, so this centres the font box vertically. For
        // example, with height 40, top -20 and bottom 5, the baseline is (40 - 5 + 20) / 2 = 27.5.
        float baseline = (getHeight() - fm.bottom - fm.top) / 2;
        canvas.drawText(content, offsetX, baseline, paint);
    }
}
