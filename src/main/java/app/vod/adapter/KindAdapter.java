/*
 * Binds VODKind names into rows whose inflated root view is itself a TextView. Click, key and
 * focus events from each row are relayed to a list of ItemEventListener objects, with the row
 * resolved to an adapter position through the RecyclerView passed to the constructor. The parent
 * ViewGroup, selIndex, selectedHolder and selectedColor are shared with KindFocusTask and
 * KindHolderTask, which choose and focus a row. release detaches the shared row listeners and
 * empties the item listener list.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.focus.FocusAnimator;
import app.vod.listener.ItemEventListener;
import com.vallarex.VODKind;
import com.sotv.cr.vod.R;

import java.util.ArrayList;
import java.util.List;

public class KindAdapter extends RecyclerView.Adapter {

    // 集合
    public List<VODKind> kinds;                             // 类别集合
    public Context context;
    // 布局
    public LayoutInflater inflater;                         // 布局解析对象
    public RecyclerView recyclerView;                       // RecyclerView对象
    /**
     * KindFocusTask reads this parent's descendant focusability to decide whether to focus a row
     * or only tint it.
     */
    public ViewGroup parent;                                // 父ViewGroup
    // 焦点
    public KindViewHolder selectedHolder;                   // 选中的ViewHolder


    /**
     * 内部类：点击/按键事件监听器
     */
    public static class KindClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(null == owner) return;

            try {
                // A view that is no longer bound gives NO_POSITION (-1), which listeners receive
                // as is.
                int index = owner.recyclerView.getChildAdapterPosition(v);
                // Iterates up to listenerCount; an exception from any listener silently ends the
                // loop.
                for(int i=0, size=owner.listenerCount; i<size; i++) {
                    owner.listeners.get(i).onItemClick(v, index);
                }
            } catch (Exception e) {}
        }


        public KindClickListener(KindAdapter adapter) {
            this.owner = adapter;
        }

        public KindAdapter owner;
    }

    public static class KindKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_UP is dropped so each press is reported once. Returning false keeps the
            // default focus navigation working.
            if(event.getAction() == KeyEvent.ACTION_UP || null == owner) return false;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);
                for(int i=0, size=owner.listenerCount; i<size; i++) {
                    owner.listeners.get(i).onItemKey(v, index, event, keyCode);
                }
            } catch (Exception e) {}

            return false;
        }

        public KindKeyListener(KindAdapter adapter) {
            this.owner = adapter;
        }

        public KindAdapter owner;
    }

    public static class KindFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null == owner) return;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);

                // 获取选中的Holder
                KindViewHolder selectedHolder = (KindViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(index);
                // 设置焦点状态
                if(null != selectedHolder) {
                    // The label shows its selected state only while its row is focused.
                    selectedHolder.label.setSelected(hasFocus);
                }

                if(hasFocus) {
                    for(int i=0, size=owner.listenerCount; i<size; i++) {
                        owner.listeners.get(i).onItemSelected(v, index);
                    }
                }
            } catch (Exception e) {}
        }

        public KindFocusListener(KindAdapter adapter) {
            this.owner = adapter;
        }

        public KindAdapter owner;
    }

    public static class KindViewHolder extends RecyclerView.ViewHolder {

        public KindViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root view of main_kind_item to be a TextView.
            this.label = (TextView) itemView;
        }

        /**
         * 设置焦点状态
         */
        public void setFocusState(boolean state) {
            this.label.setSelected(state);
            // Marks the label as selected and runs the focus animation on it. KindFocusTask and
            // KindHolderTask call this with true to draw focus on the chosen row.
            FocusAnimator.setFocus(label, state, true);
        }

        // Views
        public TextView label;
    }

    /**
     * 外部方法
     */
    public KindAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // The RecyclerView must already sit inside a ViewGroup, because its parent is read only
        // once, here.
        parent = (ViewGroup) recyclerView.getParent();

        inflater = LayoutInflater.from(context);

        clearListeners();
        clickListener = new KindClickListener(this);
        keyListener = new KindKeyListener(this);
        focusListener = new KindFocusListener(this);

        listeners = new ArrayList<>();

        // onBindViewHolder does not use this color; KindFocusTask applies it.
        selectedColor = context.getResources().getColor(R.color.main_kind_text_color);
    }

    public VODKind getSelectedKind() {
        VODKind selectedKind = null;
        try {
            // Any failure, such as kinds being null or selIndex being -1 or past the end, yields
            // null instead of throwing.
            selectedKind = kinds.get(selIndex);
        } catch (Exception e) {}
        return selectedKind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new KindViewHolder(inflater.inflate(R.layout.main_kind_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        KindViewHolder holder = (KindViewHolder) viewHolder;

        // 字体
        String kindName = kinds.get(index).getName();
        // Only the text is rebound here; the label keeps whatever text color it already had.
        holder.label.setText(kindName);

        // 设置回调
        if(null != holder.label) {
            // All rows share the same three listener objects, which look up the row's position
            // when an event arrives.
            holder.label.setOnClickListener(clickListener);
            holder.label.setOnFocusChangeListener(focusListener);
            holder.label.setOnKeyListener(keyListener);
        }
    }

    @Override
    public int getItemCount() {
        // onBindViewHolder indexes kinds up to this value, so itemCount must not exceed
        // kinds.size().
        return itemCount;
    }

    /**
     * 释放点击/按键监听
     */
    public final void clearListeners() {
        // Cutting owner makes a listener still on a row view return at its null check.
        if(null != clickListener) {
            clickListener.owner = null;
            clickListener = null;
        }

        if(null != keyListener) {
            keyListener.owner = null;
            keyListener = null;
        }

        if(null != focusListener) {
            focusListener.owner = null;
            focusListener = null;
        }
    }

    /**
     * Detaches the row listeners and drops the item listeners.
     */
    public void release() {
        // After this call the listener fields are null, so rows bound later get no listeners.
        clearListeners();
        listeners.clear();
        // Reset together with the list so that add and delete stay in step.
        listenerCount = 0;
    }

    // 按键/点击/焦点监听器
    public KindClickListener clickListener;
    public KindKeyListener keyListener;
    public KindFocusListener focusListener;

    public void addRvItemListener(ItemEventListener vodKindListener) {
        // Duplicates are detected by equals and ignored; the count rises only on a real add.
        if(null != vodKindListener && null != this.listeners && this.listeners.indexOf(vodKindListener) < 0) {
            this.listeners.add(vodKindListener);
            this.listenerCount += 1;
        }
    }

    public void delRvItemListener(ItemEventListener vodKindListener) {
        // The count falls only when the listener was present.
        if(null != vodKindListener && null != this.listeners && this.listeners.indexOf(vodKindListener) >= 0) {
            this.listeners.remove(vodKindListener);
            this.listenerCount -= 1;
        }
    }

    // 集合
    public List<ItemEventListener> listeners;               // 事件监听列表

    // 索引
    public int itemCount;                                   // 集合长度
    /**
     * The constructor never sets this field, so it starts at 0. KindFocusTask and KindHolderTask
     * write it.
     */
    public int selIndex;                                    // 选中的索引

    public int selectedColor;                               // 选中的类别颜色

    /**
     * Mirrors listeners.size(); the event loops run up to this bound.
     */
    public int listenerCount;                               // listeners长度
}
