/*
 * Adapts a list of VODKind entries to a RecyclerView of text rows and keeps track of one chosen
 * row. Click, key and focus events on each row are passed on to registered ItemEventListener
 * objects. There are three View listeners, each created once per adapter and holding a reference
 * back to it; all three are attached to every bound row, and each converts the row view into an
 * adapter position before calling the registered listeners in order. selectedPosition is shared
 * with KindSelectRunnable. That class, like onBindViewHolder, clearFocus and restoreFocus, reads
 * the parent's descendant focusability to decide between recolouring rows and moving focus.
 */
package app.vod.adapter;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.vallarex.VODKind;
import com.sotv.cr.vod.R;

import app.vod.listener.ItemEventListener;
import app.focus.FocusAnimator;

import java.util.ArrayList;
import java.util.List;

public class MainKindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kinds looked up by position in onBindViewHolder; release sets this to null.
     */
    public List<VODKind> kinds;

    public LayoutInflater inflater;

    /**
     * Holder found by the most recent selectPosition call; it is a field so the posted retry can
     * assign it as well.
     */
    public KindViewHolder focusedHolder;

    public RecyclerView recyclerView;
    /**
     * Parent of the RecyclerView at construction time; a descendant focusability of
     * FOCUS_BLOCK_DESCENDANTS is what the code treats as focus having left the list.
     */
    public ViewGroup parentView;

    public KindClickListener clickListener;
    public KindKeyListener keyListener;
    public KindFocusListener focusListener;
    /**
     * Event sinks dispatched by index up to listenerCount; addRvItemListener and delRvItemListener
     * change the list and the counter together.
     */
    public List<ItemEventListener> itemListeners;
    public ItemEventListener itemListener;
    public int listenerCount;
    /**
     * Returned by getItemCount and used as the upper bound in selectPosition; nothing here derives
     * it from kinds, so it has to stay at or below kinds.size() whenever rows can bind.
     */
    public int itemCount;
    /**
     * Adapter position of the chosen row; the constructor never sets it, so it starts at 0 and row
     * 0 counts as chosen until another position is recorded.
     */
    public int selectedPosition;
    /**
     * Colour for the chosen row while focus is outside the list; every other row, and the chosen
     * row once it is focused again, is white.
     */
    public int textColor;

    public MainKindAdapter(RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
        // The RecyclerView must already be attached to a ViewGroup, or parentView is null and
        // every later focusability check throws.
        parentView = (ViewGroup) recyclerView.getParent();
        inflater = LayoutInflater.from(recyclerView.getContext());
        clearListeners();
        // One instance of each listener serves every row, because each one looks up the row's
        // position from the event's view when the event happens, so recycled rows need no
        // per-position listener.
        clickListener = new KindClickListener(this);
        keyListener = new KindKeyListener(this);
        focusListener = new KindFocusListener(this);
        itemListeners = new ArrayList<ItemEventListener>();

        textColor = recyclerView.getContext().getResources().getColor(R.color.main_kind_text_color);
    }

    /**
     * Each listener's adapter reference is set to null before the listener is dropped, so rows
     * still holding the old objects hit the adapter == null guard and ignore events instead of
     * reaching this adapter.
     */
    public final void clearListeners() {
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
    }

    /**
     * Detaches the listeners and drops the data.
     */
    public void release() {
        clearListeners();
        if (itemListeners != null) {
            itemListeners.clear();
        }
        // Reset together with the cleared list so the dispatch loops in the listeners run zero
        // times.
        listenerCount = 0;
        kinds = null;
    }

    /**
     * Focus leaves the list: the chosen row keeps the kind text colour so the choice stays visible.
     */
    public void clearFocus() {
        KindViewHolder holder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            holder.textView.setTextColor(textColor);
        }
    }

    /**
     * Focus comes back to the chosen row, in white. The focus request is posted, so the caller
     * may unblock the list's parent after this call.
     */
    public void restoreFocus() {
        KindViewHolder holder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            holder.textView.setTextColor(Color.WHITE);
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                selectPosition(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to itself.
        return new KindViewHolder(inflater.inflate(R.layout.main_kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is below itemCount, so this needs kinds.size() >= itemCount; text and colour
        // are set again on every bind because holders are reused across positions.
        final VODKind kind = kinds.get(position);
        ((KindViewHolder) holder).textView.setText(kind.getName());
        // A rebound row is white unless it is the chosen row of a list that focus has left.
        boolean chosen = position == selectedPosition
                && parentView.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        ((KindViewHolder) holder).textView.setTextColor(chosen ? textColor : Color.WHITE);

        if (((KindViewHolder) holder).textView == null) {
            return;
        }
        ((KindViewHolder) holder).textView.setOnClickListener(clickListener);
        ((KindViewHolder) holder).textView.setOnFocusChangeListener(focusListener);
        ((KindViewHolder) holder).textView.setOnKeyListener(keyListener);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // indexOf compares with equals, so adding a listener that is already present changes
        // neither the list nor listenerCount.
        if (itemListeners != null && itemListeners.indexOf(listener) < 0) {
            itemListeners.add(listener);
            listenerCount += 1;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // Only a listener that is present lowers listenerCount, which keeps the counter matching
        // the list; remove drops the first equal element.
        if (itemListeners != null && itemListeners.indexOf(listener) >= 0) {
            itemListeners.remove(listener);
            listenerCount -= 1;
        }
    }

    public void selectPosition(final int position) {
        // With itemCount 5, positions -1 and 5 return here, while 0 to 4 go on to the holder
        // lookup.
        if (position < 0 || position >= itemCount) {
            return;
        }
        // findViewHolderForAdapterPosition gives null for a row that is not currently laid out,
        // for example one scrolled out of view.
        focusedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (focusedHolder == null) {
            // Item not laid out yet: scroll to it and retry after layout
            recyclerView.scrollToPosition(position);
            // The retry runs once, on a later pass of the view's message queue; if the holder is
            // still missing then, nothing is focused and selectedPosition keeps its old value.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    focusedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (focusedHolder != null) {
                        selectedPosition = position;
                        focusedHolder.textView.setSelected(true);
                        FocusAnimator.setFocus(focusedHolder.textView, true, true);
                    }
                }
            });
            return;
        }
        // selectedPosition moves only after a holder exists, so a failed attempt leaves the
        // recorded choice as it was.
        selectedPosition = position;
        focusedHolder.textView.setSelected(true);
        FocusAnimator.setFocus(focusedHolder.textView, true, true);
    }

    /**
     * The row's root view itself is cast to SuperTextView, so main_kind_item must have one at its
     * root.
     */
    public static class KindViewHolder extends RecyclerView.ViewHolder {
        public SuperTextView textView;
        public KindViewHolder(View itemView) {
            super(itemView);
            textView = (SuperTextView) itemView;
        }
    }

    public static class KindClickListener implements View.OnClickListener {
        public MainKindAdapter adapter;
        public KindClickListener(MainKindAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            try {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view without
                // a current position, and that value is passed to the listeners unchanged.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // listenerCount is read once before the loop; an exception from any listener stops
                // dispatch to the rest and is swallowed by the catch.
                int count = adapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ItemEventListener itemListener = adapter.itemListeners.get(i);
                    itemListener.onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class KindKeyListener implements View.OnKeyListener {
        public MainKindAdapter adapter;
        public KindKeyListener(MainKindAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Listeners see every key action except ACTION_UP; every path returns false, so the
            // event is not consumed and the default focus navigation still runs.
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

    public static class KindFocusListener implements View.OnFocusChangeListener {
        public MainKindAdapter adapter;
        public KindFocusListener(MainKindAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // Looks the holder up again by position so the row's selected state follows focus,
                // on both gain and loss.
                final KindViewHolder holder = (KindViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.textView.setSelected(hasFocus);
                }
                // Only a gain of focus is reported to listeners; a loss just clears the selected
                // state.
                if (hasFocus) {
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        ItemEventListener itemListener = adapter.itemListeners.get(i);
                        itemListener.onItemSelected(v, position);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
