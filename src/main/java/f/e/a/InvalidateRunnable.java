/*
 * Runnable that asks the given view to redraw, through postInvalidate, each time it runs.
 */
package f.e.a;

import com.coorchice.library.SuperTextView;

public class InvalidateRunnable implements Runnable {
    public final SuperTextView view;

    public InvalidateRunnable(SuperTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.postInvalidate();
    }
}
