/*
 * Backs a RecyclerView of episode numbers for the window [rangeStart, rangeEnd) of a longer list,
 * which loadDatas sets. Adapter position p shows the absolute episode p + rangeStart, labelled
 * counting from 1. The episode equal to playIndex is drawn in selectedColor and remembered as
 * playingHolder. loadDatas rebinds the window and then posts a DelayedSelectionRunnable that
 * refocuses the remembered selIndex after layout, while setSelection moves focus and scrolls first
 * when needed. Click, focus and key events on the labels go through shared listeners to every
 * registered ItemEventListener, together with the adapter position.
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

public class JujiNumberAdapter extends RecyclerView.Adapter {
    public int itemCount;
    public int selIndex; // 选中序列号
    public RecyclerView recyclerView;
    public JujiClickListener clickListener;
    public JujiKeyListener keyListener;
    public JujiFocusListener focusListener;
    public List<ItemEventListener> rvItemListeners;
    public int listenerCount;
    public int selectedColor;
    public JujiHolder selectedHolder;
    /**
     * Absolute episode indices of the shown window; rangeEnd is exclusive and itemCount equals
     * rangeEnd - rangeStart.
     */
    public int rangeStart, rangeEnd;
    /**
     * Absolute index of the playing episode, compared with position + rangeStart when binding.
     */
    public int playIndex;
    public JujiHolder playingHolder;

    public JujiNumberAdapter(Context context) {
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

        clickListener = new JujiClickListener(this);
        keyListener = new JujiKeyListener(this);
        focusListener = new JujiFocusListener(this);
        rvItemListeners = new ArrayList<>();

        Resources resources = context.getResources();
        selectedColor = resources.getColor(R.color.main_kind_text_color);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JujiHolder jujiHolder = (JujiHolder) holder;
        // Maps the window position to an absolute index and labels it counting from 1: with
        // rangeStart 40, position 0 is index 40 and shows "41".
        int index = position + rangeStart;
        String s = String.valueOf(index + 1);
        jujiHolder.label.setText(s);
        // The color is set on every bind because a recycled holder may still carry the playing
        // color from another position.
        boolean selected = (index == playIndex);
        if (selected) {
            playingHolder = jujiHolder;
        }

        int color = Color.WHITE;
        if (selected)
            color = selectedColor;
        jujiHolder.label.setTextColor(color);

        if (jujiHolder.label != null) {
            jujiHolder.label.setOnClickListener(clickListener);
            jujiHolder.label.setOnFocusChangeListener(focusListener);
            jujiHolder.label.setOnKeyListener(keyListener);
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
        View itemView = inflater.inflate(R.layout.juji_item_layout, parent, false);
        return new JujiHolder(itemView);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            if (rvItemListeners.indexOf(listener) < 0) {
                rvItemListeners.add(listener);
                listenerCount++;
            }
        }
    }

    /**
     * Shows episodes [start, end) and marks playIdx (absolute, or -1) as playing; with focus, the
     * remembered cell is focused after the new layout.
     */
    public void loadDatas(int start, int end, int playIdx, boolean focus) {
        rangeStart = start;
        rangeEnd = end;
        itemCount = end - start;
        playIndex = playIdx;
        notifyDataSetChanged();
        // selIndex is read now, before the post runs, so the runnable refocuses the position that
        // was selected before this load; setSelection then rejects it if it falls outside the new
        // itemCount.
        recyclerView.post(new DelayedSelectionRunnable(this, focus, selIndex));
    }

    public void setPlayingIndex(int index) {
        playIndex = index;
        // Recolors only when the new episode lies inside the shown window; otherwise the next bind
        // of a window that holds it applies the color.
        boolean selected = playIndex >= rangeStart && playIndex < rangeEnd;
        if (selected) {
            // The absolute index is reduced modulo 40 to get an adapter position: playIndex 45
            // looks up position 5.
            playingHolder = (JujiHolder) recyclerView.findViewHolderForAdapterPosition(index % 40);
            // A null holder means the row is not laid out; onBindViewHolder colors it later
            // because playIndex already matches. The previous playingHolder is not recolored here;
            // clearHighlight does that.
            if (playingHolder != null) {
                playingHolder.label.setTextColor(selectedColor);
            }
        }
    }

    public void setSelection(final int pos) {
        MLog.d("q", String.format("setSelection %d", pos));
        // Out-of-range window positions are ignored, and so is any call while itemCount is 0.
        if (pos < 0 || pos >= itemCount)
            return;

        selectedHolder = (JujiHolder) recyclerView.findViewHolderForAdapterPosition(pos);
        // A null holder means the row is not laid out, so it is scrolled into view and looked up
        // again after layout through post. If that retry also fails, selIndex and focus stay
        // unchanged.
        if (selectedHolder == null) {
            recyclerView.scrollToPosition(pos);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (JujiHolder) recyclerView.findViewHolderForAdapterPosition(pos);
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

    public void delRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            if (rvItemListeners.indexOf(listener) >= 0) {
                // listenerCount is lowered only when the listener was actually found and removed.
                rvItemListeners.remove(listener);
                listenerCount--;
            }
        }
    }

    public void clearHighlight() {
        // Resets only the remembered holder; playIndex keeps its value, so a later bind of that
        // episode colors it again.
        if (playingHolder != null) {
            playingHolder.label.setTextColor(Color.WHITE);
        }
    }

    public static class JujiFocusListener implements View.OnFocusChangeListener {
        public JujiNumberAdapter owner;

        public JujiFocusListener(JujiNumberAdapter adapter) {
            owner = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (owner == null)
                return;

            if (hasFocus) {
                try {
                    // The index passed on is the window position, not the absolute episode, which
                    // is that position plus rangeStart.
                    int index = owner.recyclerView.getChildAdapterPosition(view);
                    int i, cnt = owner.listenerCount;
                    // An exception from any listener ends the loop for this event and is
                    // discarded, so later listeners are not called.
                    for (i = 0; i < cnt; ++i) {
                        owner.rvItemListeners.get(i).onItemSelected(view, index);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static class JujiClickListener implements View.OnClickListener {
        public JujiNumberAdapter owner;

        public JujiClickListener(JujiNumberAdapter adapter) {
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

    public static class JujiKeyListener implements View.OnKeyListener {
        public JujiNumberAdapter owner;

        public JujiKeyListener(JujiNumberAdapter adapter) {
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

            // Returning false lets RecyclerView still handle focus navigation for the key.
            return false;
        }
    }

    public static class JujiHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public JujiHolder(View itemView) {
            super(itemView);

            // The root of juji_item_layout must itself be a TextView, or this cast throws
            // ClassCastException.
            label = (TextView) itemView;
        }
    }
}
