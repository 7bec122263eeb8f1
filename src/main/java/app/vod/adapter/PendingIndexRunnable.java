package app.vod.adapter;

import android.view.ViewGroup;

/**
 * Deferred selection for MainMovieAdapter. The position is always recorded, but it is applied only
 * when there are items and the parent does not block descendant focus.
 */
public class PendingIndexRunnable implements Runnable {

    public final MainMovieAdapter owner;
    public final int position;

    public PendingIndexRunnable(MainMovieAdapter adapter, int index) {
        owner = adapter;
        position = index;
    }

    @Override
    public void run() {
        // The position is stored first, so even a skipped apply leaves it available for later use.
        owner.selectedPosition = position;
        if (owner.itemCount > 0) {
            if (owner.parentView.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                owner.selectPosition(position);
            }
        }
    }
}
