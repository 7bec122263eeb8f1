/*
 * Backs a RecyclerView of text categories. The labels come from texts and the row count from the
 * public itemCount field, and the caller sets both before binding. The adapter keeps two indices:
 * srcSelIndex is the category drawn in selectedColor, and selIndex is the row last focused through
 * setSelection. Every bound label shares one click, one focus and one key listener, which map the
 * view back to its adapter position and forward the event to each ItemEventListener added through
 * addRvItemListener. recyclerView is captured on attach, so setSelection and setSrcSelIndex need
 * the adapter to be attached first.
 */
package app.vod.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.listener.ItemEventListener;

import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;

import java.util.ArrayList;
import java.util.List;

public class JujiCategoryAdapter extends RecyclerView.Adapter {
    public int itemCount;
    public int selIndex; // 选中序列号
    public RecyclerView recyclerView;
    public JujiCategoryClickListener clickListener;
    public JujiCategoryKeyListener keyListener;
    public JujiCategoryFocusListener focusListener;
    /**
     * Registered observers, kept free of duplicates by addRvItemListener; the dispatch loops are
     * bounded by listenerCount rather than by the list size.
     */
    public List<ItemEventListener> rvItemListeners;
    public int listenerCount;
    public int selectedColor;
    public JujiCategoryHolder selectedHolder;
    public List<String> texts;
    /**
     * Position drawn in selectedColor during binding; the constructor sets it to -1, so no row is
     * highlighted until setSrcSelIndex is called.
     */
    public int srcSelIndex;
    /**
     * Holder last bound or set at srcSelIndex, kept so callers can recolor it later.
     */
    public JujiCategoryHolder srcHolder;

    public JujiCategoryAdapter(Context context) {
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }

        if (focusListener != null) {
            focusListener.owner = null;
            focusListener = null;
        }

        clickListener = new JujiCategoryClickListener(this);
        keyListener = new JujiCategoryKeyListener(this);
        focusListener = new JujiCategoryFocusListener(this);
        rvItemListeners = new ArrayList<>();

        Resources resources = context.getResources();
        // Resolved once, so every bind and setSrcSelIndex use the same color.
        selectedColor = resources.getColor(R.color.main_kind_text_color);

        srcSelIndex = -1;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JujiCategoryHolder categoryHolder = (JujiCategoryHolder) holder;
        // The color is set on every bind because holders are recycled: a view that showed the
        // highlighted category can be reused for another position and must go back to white.
        boolean selected = position == srcSelIndex;
        if (selected) {
            srcHolder = categoryHolder;
        }

        int color = Color.WHITE;
        if (selected)
            color = selectedColor;
        categoryHolder.label.setTextColor(color);

        // texts must hold at least itemCount entries; a shorter list makes get throw
        // IndexOutOfBoundsException.
        String txt = texts.get(position);
        categoryHolder.label.setText(txt);

        if (categoryHolder.label != null) {
            // Listeners go on the label itself, which is the whole item view (see
            // JujiCategoryHolder).
            categoryHolder.label.setOnClickListener(clickListener);
            categoryHolder.label.setOnFocusChangeListener(focusListener);
            categoryHolder.label.setOnKeyListener(keyListener);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        recyclerView = view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.juji_cate_layout, parent, false);
        return new JujiCategoryHolder(itemView);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            // A listener that is already registered is ignored, so listenerCount stays equal to
            // the list size.
            if (rvItemListeners.indexOf(listener) < 0) {
                rvItemListeners.add(listener);
                listenerCount++;
            }
        }
    }

    public void setSrcSelIndex(int index) {
        MLog.d("o", String.format("setSrcSelIndex %d", index));
        srcSelIndex = index;
        selIndex = index; // 设置当前选中项
        // The holder that was highlighted before is not reset to white here; the new one is
        // recorded as srcHolder, which the callers reset before the next change.
        selectedHolder = (JujiCategoryHolder) recyclerView.findViewHolderForAdapterPosition(index);
        srcHolder = selectedHolder;
        // A null holder means the row is not laid out; onBindViewHolder colors it once it is
        // bound, because srcSelIndex already matches.
        if (selectedHolder != null) {
            selectedHolder.label.setTextColor(selectedColor);
        }
    }

    public void setSelection(final int pos) {
        MLog.d("o", String.format("setSelection %d", pos));
        // Out-of-range positions are ignored, and so is any call while itemCount is 0.
        if (pos < 0 || pos >= itemCount)
            return;

        selectedHolder = (JujiCategoryHolder) recyclerView.findViewHolderForAdapterPosition(pos);
        // A null holder means the row is off screen or not laid out yet, so it is scrolled into
        // view and looked up again after the next layout pass through post. If that retry also
        // finds no holder, selIndex and focus stay unchanged.
        if (selectedHolder == null) {
            recyclerView.scrollToPosition(pos);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (JujiCategoryHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                    if (selectedHolder != null) {
                        selIndex = pos; // 设置当前选中项
                        FocusAnimator.setFocus(selectedHolder.itemView, true, true);
                    }
                }
            });
        } else {
            selIndex = pos; // 设置当前选中项
            FocusAnimator.setFocus(selectedHolder.itemView, true, true);
        }
    }

    public void setSelIndex(int pos) {
        MLog.d("o", String.format("setSelIndex %d", pos));
        selIndex = pos;
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            if (rvItemListeners.indexOf(listener) >= 0) {
                // remove(Object) deletes the first equal entry; listenerCount is lowered only when
                // the listener was present.
                rvItemListeners.remove(listener);
                listenerCount--;
            }
        }
    }

    public static class JujiCategoryFocusListener implements View.OnFocusChangeListener {
        public JujiCategoryAdapter owner;

        public JujiCategoryFocusListener(JujiCategoryAdapter adapter) {
            owner = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (owner == null)
                return;

            if (hasFocus) {
                try {
                    // Maps the focused label back to its adapter position; this is
                    // RecyclerView.NO_POSITION (-1) when the view is not bound, and that value is
                    // passed on unchanged.
                    int index = owner.recyclerView.getChildAdapterPosition(view);
                    int i, cnt = owner.listenerCount;
                    // An exception from any listener ends the loop for this event, so later
                    // listeners are not called, and the exception is discarded.
                    for (i = 0; i < cnt; ++i) {
                        owner.rvItemListeners.get(i).onItemSelected(view, index);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static class JujiCategoryClickListener implements View.OnClickListener {
        public JujiCategoryAdapter owner;

        public JujiCategoryClickListener(JujiCategoryAdapter adapter) {
            owner = adapter;
        }

        @Override
        public void onClick(View view) {
            if (owner == null)
                return;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(view);
                int i, cnt = owner.listenerCount;
                for (i = 0; i < cnt; ++i) {
                    owner.rvItemListeners.get(i).onItemClick(view, index);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static class JujiCategoryKeyListener implements View.OnKeyListener {
        public JujiCategoryAdapter owner;

        public JujiCategoryKeyListener(JujiCategoryAdapter adapter) {
            owner = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Fires on every action except ACTION_UP, so listeners see the key down and its
            // auto-repeats but not the release.
            if (event.getAction() != KeyEvent.ACTION_UP && owner != null) {
                try {
                    int index = owner.recyclerView.getChildAdapterPosition(view);
                    int i, cnt = owner.listenerCount;
                    for (i = 0; i < cnt; ++i) {
                        owner.rvItemListeners.get(i).onItemKey(view, index, event, keyCode);
                    }
                } catch (Exception ignored) {
                }
            }

            // Returning false leaves the event unconsumed, so RecyclerView focus navigation still
            // handles the arrow keys after the listeners run.
            return false;
        }
    }

    public static class JujiCategoryHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public JujiCategoryHolder(View itemView) {
            super(itemView);

            // The root of juji_cate_layout must itself be a TextView, or this cast throws
            // ClassCastException.
            label = (TextView) itemView;
        }
    }
}
