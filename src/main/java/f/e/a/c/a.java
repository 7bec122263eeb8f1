package f.e.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.coorchice.library.SuperTextView;

/**
 * Press effect. While pressed (f), it fills the rounded view area with color c. On down it swaps
 * the text color to d, and on up or cancel it restores the saved color e.
 */
public class a extends SuperTextView.Adjuster {

    public Paint i;
    public Path g;

    public int c = 0;
    // -99 marks a text color that is not set
    public int d = -99;
    public int e = -99;

    public boolean f = false;
    public RectF h;

    public a(int color) {
        this.c = color;
        // Draws before the drawable, so the drawable appears on top of the fill.
        opportunity = SuperTextView.Adjuster.Opportunity.BEFORE_DRAWABLE;
        if (i == null)
            i = new Paint();
        i.reset();
        i.setAntiAlias(true);
        i.setDither(true);
    }

    @Override
    public void adjust(SuperTextView view, Canvas canvas) {
        if (f) {
            if (g == null) g = new Path();
            else g.reset();

            if (h == null) h = new RectF(0, 0, 0, 0);
            else h.setEmpty();

            float border = view.getStrokeWidth();

            // The fill is inset by the stroke width so it stays inside the border. For example,
            // width 100 and stroke 2 give left 2 and right 98.
            h.set(border, border, view.getWidth() - border, view.getHeight() - border);

            g.addRoundRect(h, view.getCorners(), Path.Direction.CW);

            i.setStyle(Paint.Style.FILL);
            i.setColor(c);
            canvas.drawPath(g, i);
        }
    }

    @Override
    public boolean onTouch(SuperTextView view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (e != -99) {
                    int curTextColor = view.getCurrentTextColor();
                    if (curTextColor != e) {
                        view.setTextColor(e);
                    }
                }
                f = false;
                view.postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:

                if (e == -99) {
                    // Only the first press saves the original text color. After that, e stays
                    // fixed and is the color restored on release.
                    e = view.getCurrentTextColor();
                }

                if (d != -99) {
                    int curTextColor = view.getCurrentTextColor();
                    if (curTextColor != d) {
                        view.setTextColor(d);
                    }
                }

                f = true;
                view.postInvalidate();
                break;
        }
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }
}
