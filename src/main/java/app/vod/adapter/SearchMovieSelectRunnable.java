/*
 * Records a chosen position in a SearchMovieAdapter, then focuses that cell through selectPosition
 * when the grid has items and its parent does not block descendant focus.
 */
package app.vod.adapter;

import android.view.ViewGroup;

public class SearchMovieSelectRunnable implements Runnable {
    public final SearchMovieAdapter adapter;
    public final int position;
    public SearchMovieSelectRunnable(SearchMovieAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // Stored before the checks, so an empty grid or a blocked parent still keeps the position.
        adapter.selectedPosition = position;
        if (adapter.itemCount > 0) {
            ViewGroup parentView = adapter.parentView;
            if (parentView.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                adapter.selectPosition(position);
            }
        }
    }
}
