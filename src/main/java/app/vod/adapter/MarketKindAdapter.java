/*
 * Shows category names given as plain strings in TextView rows, resetting each row to white on
 * bind. Click, key and focus events are relayed to registered ItemEventListener objects by adapter
 * position. applySelectedColor and restoreFocus act on the row at selIndex from outside: the first
 * tints it with selectedColor, the second turns it white and posts a request to draw focus on it.
 * Both change a row only if it is laid out. Because binding resets the color, a rebind undoes the
 * tint.
 */
package app.vod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.focus.FocusAnimator;
import app.vod.listener.ItemEventListener;
import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场版类别适配器
 */
public class MarketKindAdapter extends RecyclerView.Adapter {

    // 集合
    public List<String> kindNames;                          // 类别集合
    public Context context;
    // 布局
    public LayoutInflater inflater;                         // 布局解析对象
    public RecyclerView recyclerView;                       // RecyclerView对象
    /**
     * Read once from the RecyclerView here; the RecyclerView must already have a ViewGroup parent.
     */
    public ViewGroup parent;                                // 父ViewGroup
    /**
     * The shown code of this class never assigns or reads this field.
     */
    public MarketViewHolder lastHolder;                     // 选中的ViewHolder


    /**
     * 内部类：点击/按键事件监听器
     */
    public static class MarketClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(null == owner) return;

            try {
                // A view that is no longer bound gives NO_POSITION (-1), which listeners receive
                // unchanged.
                int index = owner.recyclerView.getChildAdapterPosition(v);
                // An exception in any listener is caught, which skips the remaining listeners.
                for(int i=0, size=owner.listenerCount; i<size; i++) {
                    owner.listeners.get(i).onItemClick(v, index);
                }
            } catch (Exception e) {}
        }


        public MarketClickListener(MarketKindAdapter adapter) {
            this.owner = adapter;
        }

        public MarketKindAdapter owner;
    }

    public static class MarketKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_UP is ignored so one press notifies once; returning false leaves the default
            // key handling in place.
            if(event.getAction() == KeyEvent.ACTION_UP || null == owner) return false;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);
                for(int i=0, size=owner.listenerCount; i<size; i++) {
                    owner.listeners.get(i).onItemKey(v, index, event, keyCode);
                }
            } catch (Exception e) {}

            return false;
        }

        public MarketKeyListener(MarketKindAdapter adapter) {
            this.owner = adapter;
        }

        public MarketKindAdapter owner;
    }

    public static class MarketFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null == owner) return;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);

                // 获取选中的Holder
                MarketViewHolder selectedHolder = (MarketViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(index);
                // 设置焦点状态
                if(null != selectedHolder) {
                    // The label's selected state follows its row's focus.
                    selectedHolder.label.setSelected(hasFocus);
                }

                // Only focus gain is reported to listeners.
                if(hasFocus) {
                    for(int i=0, size=owner.listenerCount; i<size; i++) {
                        owner.listeners.get(i).onItemSelected(v, index);
                    }
                }
            } catch (Exception e) {}
        }

        public MarketFocusListener(MarketKindAdapter adapter) {
            this.owner = adapter;
        }

        public MarketKindAdapter owner;
    }

    public static class MarketViewHolder extends RecyclerView.ViewHolder {

        public MarketViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root view of main_ckind_item to be a TextView.
            this.label = (TextView) itemView;
        }

        /**
         * 设置焦点状态
         */
        public void setFocusState(boolean state) {
            this.label.setSelected(state);
            // Sets the label's selected state and runs the focus animation on it; restoreFocus
            // calls this with true.
            FocusAnimator.setFocus(label, state, true);
        }

        // Views
        public TextView label;
    }

    /**
     * 外部方法
     */
    public MarketKindAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        parent = (ViewGroup) recyclerView.getParent();

        inflater = LayoutInflater.from(context);

        clearListeners();
        clickListener = new MarketClickListener(this);
        keyListener = new MarketKeyListener(this);
        focusListener = new MarketFocusListener(this);

        listeners = new ArrayList<>();

        // Stored for applySelectedColor; binding itself always uses white.
        selectedColor = context.getResources().getColor(R.color.main_kind_text_color);
    }

    public void applySelectedColor() {
        MLog.d("e", "marketFocusV selIndex " + selIndex);

        // 设置选中类别的特殊颜色
        MarketViewHolder selectedHolder = (MarketViewHolder) recyclerView.findViewHolderForAdapterPosition(selIndex);
        // Does nothing when no row is laid out at selIndex. The tint lasts only until that row is
        // rebound.
        if(null != selectedHolder) selectedHolder.label.setTextColor(selectedColor);
    }

    public void restoreFocus() {
        MLog.d("e", "resumeFocusV selIndex " + selIndex);

        // 恢复焦点状态和效果
        MarketViewHolder selectedHolder = (MarketViewHolder) recyclerView.findViewHolderForAdapterPosition(selIndex);
        // Without a laid-out row at selIndex there is nothing to restore, and the call has no
        // effect.
        if(null != selectedHolder) {
            // 设置选中文字颜色
            selectedHolder.label.setTextColor(Color.WHITE);

            // 恢复焦点状态
            selectedHolder.label.post(new Runnable() {

                @Override
                public void run() {
                    // Posted to the label's message queue, so focus is drawn after the current
                    // work on the UI thread, following the color change. The captured local is
                    // effectively final, as Java requires here.
                    selectedHolder.setFocusState(true);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MarketViewHolder(inflater.inflate(R.layout.main_ckind_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        MarketViewHolder holder = (MarketViewHolder) viewHolder;

        // 内容
        String kindName = kindNames.get(index);
        // position indexes kindNames directly, so the list must hold at least itemCount entries.
        holder.label.setText(kindName);

        // 设置文字默认颜色(非选中)
        holder.label.setTextColor(Color.WHITE);

        // 设置回调
        if(null != holder.label) {
            // All rows share the same three listener objects, each resolving the position at event
            // time.
            holder.label.setOnClickListener(clickListener);
            holder.label.setOnFocusChangeListener(focusListener);
            holder.label.setOnKeyListener(keyListener);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the separate itemCount field, not kindNames.size().
        return itemCount;
    }

    /**
     * 释放点击/按键监听
     */
    public final void clearListeners() {
        // Cutting owner makes listeners still attached to row views return early.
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
        // Rows bound after release get null listeners, because the fields are now null.
        clearListeners();
        listeners.clear();
        listenerCount = 0;
    }

    // 按键/点击/焦点监听器
    public MarketClickListener clickListener;
    public MarketKeyListener keyListener;
    public MarketFocusListener focusListener;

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
     * The constructor never sets this field, so it is 0 and applySelectedColor and restoreFocus
     * target row 0 until it is assigned.
     */
    public int selIndex;                                    // 选中的索引

    public int selectedColor;                               // 选中的类别颜色

    /**
     * Mirrors listeners.size(); the event loops run up to this bound.
     */
    public int listenerCount;                               // listeners长度
}
