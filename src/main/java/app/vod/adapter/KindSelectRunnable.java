package app.vod.adapter;

import android.view.ViewGroup;

/**
 * Posted after kinds change to restore the kind selection once layout has run.
 */
public class KindSelectRunnable implements Runnable {
    public final KindAdapter2 adapter;
    public final int position;
    public KindSelectRunnable(KindAdapter2 adapter1, int position1) {
        adapter = adapter1;
        position = position1;
    }

    @Override
    public void run() {
        if (adapter.itemCount > 0) {
            ViewGroup parentView = adapter.parentView;
            // While the parent blocks descendant focus, the old row is only recoloured and takes
            // no focus; the new position is still recorded below.
            if (parentView.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                KindAdapter2.KindViewHolder holder = (KindAdapter2.KindViewHolder) adapter
                        .recyclerView
                        .a(adapter.selectedPosition);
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
