/*
 * A seek bar from 0 to 100 that draws numText centred above the point given by curProgress.
 * curProgress is set separately from the bar's own progress.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar from 0 to 100 percent with a time label drawn above the current point.
 */
public class UiSeeKBar extends SeekBar {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int curProgress;
    public String numText = "";

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
    }

    /** Percent at which the label stands. */
    public void setCurProgress(int percent) {
        curProgress = percent;
        invalidate();
    }

    public void setNumText(String text) {
        numText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, with width 500 and 10 px padding on each side, w = 480, so 25 percent
        // places the label at x = 10 + 120 = 130.
        float x = getPaddingLeft() + w * curProgress / 100f;
        // A y of minus the font's top puts the top of the text at the view's top edge.
        canvas.drawText(numText, x, -paint.getFontMetrics().top, paint);
    }
}
