/*
 * Drives an on-screen search keyboard in a RecyclerView. Each entry of keys becomes a key cell,
 * built from the full or the T9 layout according to fullKeyboard, and the entries "del" and
 * "empty" are drawn as icons. Click, key and focus events on a cell are turned into its adapter
 * position and passed to every registered ItemEventListener. The adapter changes no visual state
 * of its own on focus. selectPosition moves focus to a key, scrolling to it first when it is not
 * laid out.
 */
package app.vod.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.sotv.cr.vod.R;

import app.vod.listener.ItemEventListener;
import app.focus.FocusAnimator;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Key labels by position; itemCount must not exceed keys.length, and entries must be non-null
     * because onBindViewHolder calls equals on them.
     */
    public String[] keys;

    public LayoutInflater inflater;

    public SearchKeyViewHolder focusedHolder;

    public RecyclerView recyclerView;

    public SearchKeyClickListener clickListener;
    public SearchKeyKeyListener keyListener;
    public SearchKeyFocusListener focusListener;
    public List<ItemEventListener> itemListeners;
    public int listenerCount;
    /**
     * Returned by getItemCount; nothing here derives it from keys.
     */
    public int itemCount;
    /**
     * Starts at 0; selectPosition sets it once the key's holder has been found.
     */
    public int selectedPosition;

    /**
     * Chooses the layout for all keys at once; cells already on screen keep their layout until
     * RecyclerView rebinds them after a change notification.
     */
    public boolean fullKeyboard;

    public SearchKeyAdapter(RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(recyclerView.getContext());

        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }
        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }
        // One instance of each listener serves every key, and each finds the key's position from
        // the view at event time.
        clickListener = new SearchKeyClickListener(this);
        keyListener = new SearchKeyKeyListener(this);
        focusListener = new SearchKeyFocusListener(this);

        itemListeners = new ArrayList<ItemEventListener>();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    // The view type is the layout resource to inflate
    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so when fullKeyboard flips, the type changes for
        // all keys together and RecyclerView will not bind a holder of the old layout to a key of
        // the new one.
        return fullKeyboard ? R.layout.search_key_full_item : R.layout.search_key_t9_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout resource can be inflated straight from viewType; the root of both key layouts
        // has to be a SuperTextView for the cast in onBindViewHolder.
        return new SearchKeyViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For keys {"A", "del"}, position 0 shows the text A and position 1 shows the backspace
        // icon.
        final String key = keys[position];
        SuperTextView textView = (SuperTextView) ((SearchKeyViewHolder) holder).itemView;
        // The icon keys set showState and show a drawable in place of text. Every branch sets it
        // again, because holders are recycled between key types.
        if (key.equals("del")) {
            textView.showState = true;
            textView.postInvalidate();
            textView.setDrawable(R.drawable.search_backspace);
        } else if (key.equals("empty")) {
            textView.showState = true;
            textView.postInvalidate();
            textView.setDrawable(R.drawable.search_clear);
        } else {
            textView.showState = false;
            textView.postInvalidate();
            textView.setText(key);
        }

        ((SearchKeyViewHolder) holder).itemView.setOnClickListener(clickListener);
        ((SearchKeyViewHolder) holder).itemView.setOnFocusChangeListener(focusListener);
        ((SearchKeyViewHolder) holder).itemView.setOnKeyListener(keyListener);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates by equals are skipped, so the counter only rises with an actual add.
        if (itemListeners != null && itemListeners.indexOf(listener) < 0) {
            itemListeners.add(listener);
            listenerCount += 1;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // The counter drops only when the listener was present, keeping it equal to the number of
        // entries in the list.
        if (itemListeners != null && itemListeners.indexOf(listener) >= 0) {
            itemListeners.remove(listener);
            listenerCount -= 1;
        }
    }

    public void selectPosition(final int position) {
        // With 9 keys, -1 and 9 are ignored, while 0 to 8 are looked up.
        if (position < 0 || position >= itemCount) {
            return;
        }
        focusedHolder = (SearchKeyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (focusedHolder == null) {
            // Item not laid out yet: scroll to it and retry after layout
            recyclerView.scrollToPosition(position);
            // The posted retry runs once, after the scroll has had a chance to lay the key out.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // If the key still has no holder, nothing is focused and selectedPosition
                    // keeps its old value.
                    focusedHolder = (SearchKeyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (focusedHolder != null) {
                        selectedPosition = position;
                        FocusAnimator.setFocus(focusedHolder.itemView, true, true);
                    }
                }
            });
            return;
        }
        // Unlike the movie grids, no highlight is applied here beyond the FocusAnimator call.
        selectedPosition = position;
        FocusAnimator.setFocus(focusedHolder.itemView, true, true);
    }

    /**
     * Holds only the item view; onBindViewHolder casts that view to SuperTextView.
     */
    public static class SearchKeyViewHolder extends RecyclerView.ViewHolder {
        public SearchKeyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SearchKeyClickListener implements View.OnClickListener {
        public SearchKeyAdapter adapter;
        public SearchKeyClickListener(SearchKeyAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            try {
                // A view without a current position gives RecyclerView.NO_POSITION (-1), which
                // reaches the listeners unchanged.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // Read once before the loop; an exception from any listener stops the remaining
                // dispatch and is swallowed.
                int count = adapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ItemEventListener itemListener = adapter.itemListeners.get(i);
                    itemListener.onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class SearchKeyKeyListener implements View.OnKeyListener {
        public SearchKeyAdapter adapter;
        public SearchKeyKeyListener(SearchKeyAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_UP is dropped before dispatch, and returning false on every path leaves the
            // event for the default focus navigation between keys.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (adapter == null) {
                return false;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ItemEventListener itemListener = adapter.itemListeners.get(i);
                    itemListener.onItemKey(v, position, event, keyCode);
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    public static class SearchKeyFocusListener implements View.OnFocusChangeListener {
        public SearchKeyAdapter adapter;
        public SearchKeyFocusListener(SearchKeyAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            // A loss of focus is ignored entirely; a gain reports the key's position to every
            // listener.
            if (hasFocus) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        ItemEventListener itemListener = adapter.itemListeners.get(i);
                        itemListener.onItemSelected(v, position);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
