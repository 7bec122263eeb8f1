package app.vod.adapter;

import android.graphics.Color;
import android.view.ViewGroup;

/**
 * Posted after kinds change to restore the kind selection once layout has run.
 */
public class KindSelectRunnable implements Runnable {
    public final MainKindAdapter adapter;
    public final int position;
    public KindSelectRunnable(MainKindAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if (adapter.itemCount > 0) {
            ViewGroup parentView = adapter.parentView;
            // While the parent blocks descendant focus, the new row is only recoloured (the old one
            // goes back to white) and takes no focus; the new position is still recorded below.
            if (parentView.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                MainKindAdapter.KindViewHolder old = (MainKindAdapter.KindViewHolder) adapter
                        .recyclerView
                        .findViewHolderForAdapterPosition(adapter.selectedPosition);
                if (old != null) {
                    old.textView.setTextColor(Color.WHITE);
                }
                MainKindAdapter.KindViewHolder holder = (MainKindAdapter.KindViewHolder) adapter
                        .recyclerView
                        .findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.textView.setTextColor(adapter.textColor);
                }
            } else {
                adapter.selectPosition(position);
            }
        }
        // Runs even when the list is empty, so a later call can use the position once rows exist.
        adapter.selectedPosition = position;
    }
}
