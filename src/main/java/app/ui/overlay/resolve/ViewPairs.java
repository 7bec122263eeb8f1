/*
 * Contract that turns a parent and child view pair into a result object.
 */
package app.ui.overlay.resolve;

import android.view.View;

public interface ViewPairs {
    interface ViewPairFactory {
        ViewPairResult resolve(View parentView, View childView);
    }

    abstract class ViewPairResult {
    }
}
