package app.vod.adapter;

import android.view.ViewGroup;

/**
 * Focus task for MarketKindAdapter, as KindFocusTask is for KindAdapter: while the parent blocks
 * focus the row is only tinted, otherwise it takes focus. The position is always stored.
 */
public class MarketKindFocusTask implements Runnable {

    public final MarketKindAdapter owner;
    public final int position;

    public MarketKindFocusTask(MarketKindAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // An out-of-range position touches no row, though it is still stored below.
        if (owner.itemCount > 0 && position >= 0 && position < owner.itemCount) {
            MarketKindAdapter.MarketViewHolder holder =
                    (MarketKindAdapter.MarketViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
            if (owner.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                // A row not laid out yet is left untinted while the parent blocks focus.
                if (holder != null) holder.label.setTextColor(owner.selectedColor);
            } else if (holder != null) {
                holder.setFocusState(true);
            } else {
                // Holder not laid out yet: bring it in, then focus it after the layout.
                owner.recyclerView.scrollToPosition(position);
                owner.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        MarketKindAdapter.MarketViewHolder laidOut = (MarketKindAdapter.MarketViewHolder)
                                owner.recyclerView.findViewHolderForAdapterPosition(position);
                        if (laidOut != null) laidOut.setFocusState(true);
                    }
                });
            }
        }
        // Stored before any posted retry runs, so selIndex can name a row that is not focused yet.
        owner.selIndex = position;
    }
}
