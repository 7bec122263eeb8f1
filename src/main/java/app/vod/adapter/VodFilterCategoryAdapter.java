/*
 * Backs a filter row. The first item shows title and the others show numbers counting down from
 * topNumber; the caller sets both through public fields, along with itemCount. The row at
 * selectedIndex is drawn in a fixed highlight color and its holder kept in selectedHolder. Every
 * item gets the width passed to the constructor. Click, focus and key listeners shared by all item
 * views resolve the adapter position and forward the event to every ItemEventListener registered
 * through addRvItemListener.
 */
package app.vod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.listener.ItemEventListener;

import com.sotv.cr.vod.R;

import java.util.ArrayList;
import java.util.List;

public class VodFilterCategoryAdapter extends RecyclerView.Adapter {
    public int itemCount;
    public int selectedIndex;
    /**
     * Value shown at position 1; each later position shows one less.
     */
    public int topNumber;
    public int selectedColor;
    public int listenerCount;
    public String title;
    public int itemWidth;
    public CategoryHolder selectedHolder;
    public List<ItemEventListener> rvItemListeners;
    public RecyclerView recyclerView;
    public CategoryClickListener clickListener;
    public CategoryKeyListener keyListener;
    public CategoryFocusListener focusListener;

    /**
     * Every item's layout width is forced to itemWidth. selectedIndex starts at -1, so no row is
     * colored as selected until it is set.
     */
    public VodFilterCategoryAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
        selectedIndex = -1;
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

        clickListener = new CategoryClickListener(this);
        keyListener = new CategoryKeyListener(this);
        focusListener = new CategoryFocusListener(this);
        rvItemListeners = new ArrayList<>();

        // Color.parseColor throws IllegalArgumentException on malformed input, so this literal
        // must remain a valid #RRGGBB string.
        selectedColor = Color.parseColor("#2cfcf9");
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String s;
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        // Position 0 shows the title, and position p > 0 shows topNumber - (p - 1). With topNumber
        // 10, position 1 shows "10" and position 3 shows "8". Values drop below zero once
        // itemCount exceeds topNumber + 2.
        if (position == 0) {
            s = title;
        } else {
            s = String.valueOf(topNumber - (position - 1));
        }

        categoryHolder.label.setText(s);
        // The color is set on every bind because recycled holders may still carry the highlight
        // from another position.
        boolean selected = position == selectedIndex;
        int color = Color.WHITE;
        if (selected)
            color = selectedColor;
        categoryHolder.label.setTextColor(color);

        // Listeners go on the item view rather than the label, so the item root is what must take
        // focus and clicks.
        View view = categoryHolder.itemView;
        if (view != null) {
            view.setOnClickListener(clickListener);
            categoryHolder.itemView.setOnFocusChangeListener(focusListener);
            categoryHolder.itemView.setOnKeyListener(keyListener);
        }

        // Remembers the holder last bound at selectedIndex; a bind at any other position leaves it
        // unchanged.
        if (selected) {
            selectedHolder = categoryHolder;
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
        View itemView = inflater.inflate(R.layout.vod_filter_category_item, parent, false);
        // Inflating with parent and attachToRoot false still builds layout params from parent, so
        // lp is non-null and its width can be overridden before the holder is created.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = itemWidth;
        itemView.setLayoutParams(lp);

        return new CategoryHolder(itemView);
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

    public void delRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            if (rvItemListeners.indexOf(listener) >= 0) {
                // listenerCount is lowered only when the listener was found and removed.
                rvItemListeners.remove(listener);
                listenerCount--;
            }
        }
    }

    public static class CategoryFocusListener implements View.OnFocusChangeListener {
        public VodFilterCategoryAdapter owner;

        public CategoryFocusListener(VodFilterCategoryAdapter adapter) {
            owner = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (owner == null)
                return;

            if (hasFocus) {
                try {
                    // Maps the focused item back to its adapter position; position 0 is the title
                    // row, and -1 means the view is not bound.
                    int index = owner.recyclerView.getChildAdapterPosition(view);
                    int i, cnt = owner.listenerCount;
                    // An exception from any listener ends the loop for this event and is
                    // discarded.
                    for (i = 0; i < cnt; ++i) {
                        owner.rvItemListeners.get(i).onItemSelected(view, index);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static class CategoryClickListener implements View.OnClickListener {
        public VodFilterCategoryAdapter owner;

        public CategoryClickListener(VodFilterCategoryAdapter adapter) {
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

    public static class CategoryKeyListener implements View.OnKeyListener {
        public VodFilterCategoryAdapter owner;

        public CategoryKeyListener(VodFilterCategoryAdapter adapter) {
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

            // Returning false keeps RecyclerView focus navigation working after the listeners run.
            return false;
        }
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public CategoryHolder(View itemView) {
            super(itemView);

            // vod_filter_category_item must contain vod_filter_category_item_text_v; otherwise
            // label is null and binding throws.
            label = itemView.findViewById(R.id.vod_filter_category_item_text_v);
        }
    }
}
