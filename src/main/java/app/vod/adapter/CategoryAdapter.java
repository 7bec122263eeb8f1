/*
 * Binds a list of VODKind entries to fixed-width text rows, showing the row at selIndex in a
 * highlight color and every other row in white. Every bound row view gets the adapter's three
 * shared listener objects. These turn clicks, key presses and focus changes into an adapter
 * position through the attached RecyclerView, then pass it to each registered ItemEventListener.
 * setDatas replaces the list, the cached itemCount and the selected index together, then forces a
 * full rebind. getKind and getItemCount read that cached count rather than the list.
 */
package app.vod.adapter;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vod.listener.ItemEventListener;
import com.vallarex.VODKind;
import com.sotv.cr.vod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选列表中的类别适配器
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 集合
    public List<VODKind> categories;                       // 类别集合
    // 布局
    public RecyclerView recyclerView;                       // RecyclerView对象

    // 焦点
    public CategoryHolder selectedHolder;               // 选中的ViewHolder

    /**
     * 内部类：点击/按键事件监听器
     */
    public static class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // owner is null once clearListeners has detached this object, which turns a listener
            // left on a row view into a no-op.
            if(null == owner) return;

            try {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view that is
                // no longer bound, and that -1 is passed to the listeners unchanged.
                int index = owner.recyclerView.getChildAdapterPosition(v);
                // The loop runs up to the cached listenerCount. An exception from any listener is
                // swallowed by the catch, which also skips every listener after it.
                for(int i=0, size=owner.listenerCount; i<size; i++) {
                    owner.listeners.get(i).onItemClick(v, index);
                }
            } catch (Exception e) {}
        }


        public CategoryClickListener(CategoryAdapter adapter) {
            this.owner = adapter;
        }

        public CategoryAdapter owner;
    }

    public static class CategoryKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only actions other than ACTION_UP reach the listeners, so a press and release is
            // reported once rather than twice.
            if(event.getAction() == KeyEvent.ACTION_UP || null == owner) return false;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);
                for(int i=0, size=owner.listenerCount; i<size; i++) {
                    owner.listeners.get(i).onItemKey(v, index, event, keyCode);
                }
            } catch (Exception e) {}

            // Returning false leaves the event unconsumed, so the default focus navigation still
            // runs after the listeners.
            return false;
        }

        public CategoryKeyListener(CategoryAdapter adapter) {
            this.owner = adapter;
        }

        public CategoryAdapter owner;
    }

    public static class CategoryFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null == owner) return;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);

                // 获取选中的Holder
                CategoryHolder selectedHolder = (CategoryHolder) owner.recyclerView.findViewHolderForAdapterPosition(index);
                // 设置焦点状态
                if(null != selectedHolder) {
                    // The label's selected state follows focus, so the label shows its selected
                    // look only while its row is focused.
                    selectedHolder.label.setSelected(hasFocus);
                }

                // Listeners hear only about focus gained; losing focus just clears the label state
                // above.
                if(hasFocus) {
                    for(int i=0, size=owner.listenerCount; i<size; i++) {
                        owner.listeners.get(i).onItemSelected(v, index);
                    }
                }
            } catch (Exception e) {}
        }

        public CategoryFocusListener(CategoryAdapter adapter) {
            this.owner = adapter;
        }

        public CategoryAdapter owner;
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {

        public CategoryHolder(View itemView) {
            super(itemView);
            // The row layout must contain a TextView with this id; otherwise label is null and
            // binding throws.
            this.label = itemView.findViewById(R.id.vod_filter_category_item_text_v);
        }

        // Views
        public TextView label;
    }

    /**
     * 外部方法
     */
    public CategoryAdapter(int itemWidth) {
        this.itemWidth = itemWidth;

        // 非法值
        selIndex = -1;

        // 监听器
        clearListeners();
        // All rows share these three instances. Each one holds a back-reference to this adapter,
        // and clearListeners cuts that reference.
        clickListener = new CategoryClickListener(this);
        keyListener = new CategoryKeyListener(this);
        focusListener = new CategoryFocusListener(this);

        listeners = new ArrayList<>();

        // 颜色
        selectedColor = Color.parseColor("#2cfcf9");
    }

    public VODKind getKind(int index) {
        // Returns null for any index outside 0..itemCount-1; for example, with 5 items both
        // getKind(5) and getKind(-1) give null.
        return itemCount > index && index >= 0 ? categories.get(index) : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The row listeners and FilterSelectTask read this field, so they need the adapter to be
        // attached first.
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.vod_filter_category_item, viewGroup, false);

        // 宽度
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Every row gets the width passed to the constructor, in pixels as LayoutParams uses. The
        // params exist because inflate was given the parent.
        layoutParams.width = itemWidth;
        itemView.setLayoutParams(layoutParams);

        return new CategoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        CategoryHolder holder = (CategoryHolder) viewHolder;

        // position indexes categories directly, so the list must hold at least itemCount entries.
        // The text color is rewritten on each bind, so a recycled row that carried the highlight
        // goes back to white.
        VODKind category = categories.get(index);

        // Label
        holder.label.setText(category.getName());
        // 选中的特殊颜色
        holder.label.setTextColor(index == selIndex ? selectedColor : Color.WHITE);

        // 设置回调
        if(null != holder.itemView) {
            // Every row receives the same shared objects; each object works out which row sent an
            // event by looking up its position at that moment.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }

        // 设置选中的ViewHolder
        if(index == selIndex) this.selectedHolder = holder;
    }

    @Override
    public int getItemCount() {
        // Reports the count cached by setDatas, not the live list size.
        return itemCount;
    }

    /**
     * 释放点击/按键监听
     */
    private void clearListeners() {
        // Cutting owner makes any listener still attached to a row view return early at its null
        // check.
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

    public void setDatas(List<VODKind> kinds, int selectedIndex) {
        // The previous list is cleared in place before the reference is swapped for the new one.
        if(null != this.categories) {
            this.categories.clear();
            this.categories = null;
        }

        // 设置最新数据
        this.categories = kinds;
        // 设置数据
        this.itemCount = kinds == null ? 0 : kinds.size();
        // 选中指定索引
        this.selIndex = selectedIndex;

        // 通知数据变化
        notifyDataSetChanged();
    }

    // 按键/点击/焦点监听器
    public CategoryClickListener clickListener;
    public CategoryKeyListener keyListener;
    public CategoryFocusListener focusListener;

    public void addRvItemListener(ItemEventListener vodKindListener) {
        // Duplicates are detected by equals and ignored, so a listener is notified at most once
        // per event. listenerCount grows only when the list does.
        if(null != vodKindListener && null != this.listeners && this.listeners.indexOf(vodKindListener) < 0) {
            this.listeners.add(vodKindListener);
            this.listenerCount += 1;
        }
    }

    public void delRvItemListener(ItemEventListener vodKindListener) {
        // listenerCount drops by one only when the listener was actually in the list.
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
     * -1 means no row is highlighted, because adapter positions start at 0.
     */
    public int selIndex;                                    // 选中的索引
    // 当前选中的item颜色
    public int selectedColor;
    // item宽度
    public int itemWidth;

    /**
     * Kept equal to listeners.size() by the add and delete methods; the event loops iterate up to
     * this value.
     */
    public int listenerCount;                               // listeners长度
}
