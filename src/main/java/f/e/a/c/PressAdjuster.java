package f.e.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.coorchice.library.SuperTextView;

/**
 * Press effect. While pressed, it fills the rounded view area with pressBgColor. On down it swaps
 * the text color to pressTextColor, and on up or cancel it restores the saved normalTextColor.
 */
public class PressAdjuster extends SuperTextView.Adjuster {

    public Paint paint;
    public Path path;

    public int pressBgColor = 0;
    // -99 marks a text color that is not set
    public int pressTextColor = -99;
    public int normalTextColor = -99;

    public boolean pressed = false;
    public RectF rectF;

    public PressAdjuster(int color) {
        this.pressBgColor = color;
        // Draws before the drawable, so the drawable appears on top of the fill.
        opportunity = SuperTextView.Adjuster.Opportunity.BEFORE_DRAWABLE;
        if (paint == null)
            paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public void adjust(SuperTextView view, Canvas canvas) {
        // Nothing is drawn when not pressed, so the normal background shows.
        if (pressed) {
            // Path and rect are reused from frame to frame, so drawing does not allocate.
            if (path == null) path = new Path();
            else path.reset();

            if (rectF == null) rectF = new RectF(0, 0, 0, 0);
            else rectF.setEmpty();

            float border = view.getStrokeWidth();

            // The fill is inset by the stroke width so it stays inside the border. For example,
            // width 100 and stroke 2 give left 2 and right 98.
            rectF.set(border, border, view.getWidth() - border, view.getHeight() - border);

            // getCorners gives the per-corner radii array, which Path needs to hold at least 8
            // values. The fill then follows the view's rounded corners.
            path.addRoundRect(rectF, view.getCorners(), Path.Direction.CW);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pressBgColor);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouch(SuperTextView view, MotionEvent event) {
        // getAction is not masked, so a second finger's pointer-down carries index bits and
        // matches no case. It and moves fall through and are still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores only when a normal color was saved, and skips setTextColor when the
                // color already matches, which saves a redraw.
                if (normalTextColor != -99) {
                    int curTextColor = view.getCurrentTextColor();
                    if (curTextColor != normalTextColor) {
                        view.setTextColor(normalTextColor);
                    }
                }
                pressed = false;
                // The redraw lets adjust drop the fill.
                view.postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:

                if (normalTextColor == -99) {
                    // Only the first press saves the original text color. After that, normalTextColor stays
                    // fixed and is the color restored on release.
                    normalTextColor = view.getCurrentTextColor();
                }

                if (pressTextColor != -99) {
                    int curTextColor = view.getCurrentTextColor();
                    if (curTextColor != pressTextColor) {
                        view.setTextColor(pressTextColor);
                    }
                }

                pressed = true;
                view.postInvalidate();
                break;
        }
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }
}
