/*
 * Fills a grid RecyclerView with movie posters and titles, and keeps one drawable focus border on
 * the poster of the focused cell. The border is built on the grid's parent. Each cell's click, key
 * and focus events are mapped to an adapter position and sent to the registered ItemEventListener
 * list. The focus listener also records the focused holder and moves the border. selectItem
 * focuses a given position, scrolling and retrying after layout when the cell is missing.
 * MovieLoadTask clamps selIndex and passes it to selectItem.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.account.RotateTransformation;
import com.bumptech.glide.Glide;
import app.focus.FocusAnimator;
import app.vod.listener.ItemEventListener;
import com.vallarex.VODMovie;
import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;
import com.views.focus.DrawableFocusBorder;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影内容适配器
 */
public class MovieAdapter extends RecyclerView.Adapter {

    // 集合
    public List<VODMovie> movies;                           // 电影集合
    // 布局
    public LayoutInflater inflater;                         // 布局解析对象
    /**
     * Taken from the RecyclerView in the constructor; it must be a GridLayoutManager.
     */
    public GridLayoutManager layoutManager;
    public RecyclerView recyclerView;                       // RecyclerView对象
    /**
     * The focus border is built on this parent rather than inside a cell.
     */
    public ViewGroup parent;                                // 父ViewGroup
    // 焦点
    public DrawableFocusBorder focusBorder;                 // 画焦点对象
    public OnFocusBorderListener borderListener;            // told when the border is hidden; none is set

    public interface OnFocusBorderListener {
        void onFocusBorderChanged(MovieAdapter adapter, boolean visible);
    }


    /**
     * 内部类：点击/按键事件监听器
     */
    public static class MovieClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(null == owner) return;

            try {
                // A view that is no longer bound gives NO_POSITION (-1), which listeners receive
                // unchanged.
                int index = owner.recyclerView.getChildAdapterPosition(v);
                // An exception from any listener ends the loop silently.
                for(int i=0, size=owner.listenerCount; i<size; i++)
                    owner.listeners.get(i).onItemClick(v, index);
            } catch (Exception e) {}
        }

        public MovieClickListener(MovieAdapter adapter) {
            this.owner = adapter;
        }

        public MovieAdapter owner;
    }

    public static class MovieKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_UP is ignored so one press notifies once; false leaves the default focus
            // navigation in place.
            if(event.getAction() == KeyEvent.ACTION_UP || null == owner) return false;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);
                for(int i=0, size=owner.listenerCount; i<size; i++)
                    owner.listeners.get(i).onItemKey(v, index,  event, keyCode);
            } catch (Exception e) {}

            return false;
        }

        public MovieKeyListener(MovieAdapter adapter) {
            this.owner = adapter;
        }

        public MovieAdapter owner;
    }

    public static class MovieFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null == owner) return;

            try {
                int index = owner.recyclerView.getChildAdapterPosition(v);

                // 获取选中的Holder
                owner.selectedHolder = (MovieViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(index);
                // 设置焦点状态
                if(null != owner.selectedHolder) {
                    // selectedHolder is overwritten on focus loss as well as gain, so after focus
                    // leaves it still refers to the cell that lost it.
                    owner.selectedHolder.bindFocus(owner, hasFocus);
                }

                // Only focus gain is reported to listeners.
                if(hasFocus) {
                    for(int i=0, size=owner.listenerCount; i<size; i++)
                        owner.listeners.get(i).onItemSelected(v, index);
                }
            } catch (Exception e) {}
        }

        public MovieFocusListener(MovieAdapter adapter) {
            this.owner = adapter;
        }

        public MovieAdapter owner;
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {

        public MovieViewHolder(View convertView) {
            super(convertView);
            // The layout must contain both ids; a missing one leaves its field null and binding
            // throws.
            this.posterView = convertView.findViewById(R.id.main_movie_img_v);
            this.titleView = convertView.findViewById(R.id.main_movie_text_v);
        }

        /**
         * 焦点状态
         */
        public void bindFocus(MovieAdapter adapter, boolean focus) {
            // adapter is read only when focus is true, which is why onBindViewHolder can pass null
            // together with false.
            if(focus) {
                // 设置焦点移动
                adapter.focusBorder.onFocus(posterView, FocusAnimator.borderOptions(1.0F, 1.0F));
            }

            // 设置文字焦点
            titleView.setSelected(focus);
        }

        // Views
        public ImageView posterView;
        public TextView titleView;
    }

    /**
     *
     * 外部方法
     */
    public MovieAdapter(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parent = (ViewGroup) recyclerView.getParent();

        // Throws if the RecyclerView has no layout manager yet or it is not a GridLayoutManager,
        // so the grid must be set up before the adapter is created.
        layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        // The span count is read once, here.
        spanCount = layoutManager.getSpanCount();

        inflater = LayoutInflater.from(context);

        clearListeners();
        clickListener = new MovieClickListener(this);
        keyListener = new MovieKeyListener(this);
        focusListener = new MovieFocusListener(this);

        listeners = new ArrayList<>();

        // 创建焦点边框
        DrawableFocusBorder.Builder borderBuilder = new DrawableFocusBorder.Builder();
        borderBuilder.borderDrawableRes = R.drawable.focus_2;
        // build receives the parent, so the border lives outside the cells. The cast assumes the
        // builder returns a DrawableFocusBorder.
        focusBorder = (DrawableFocusBorder) borderBuilder.build(parent);

        // -1 means no cell has been chosen yet; MovieLoadTask raises it to 0 before selecting.
        selIndex = -1;

        // The same rotate transform object is shared by every poster load.
        rotateTransform = new RotateTransformation(90.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MovieViewHolder(inflater.inflate(R.layout.main_movie_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;

        // movies is indexed by position, so it must hold at least itemCount entries. A recycled
        // holder has its title selection cleared by the bindFocus(null, false) call below.
        VODMovie movie = movies.get(index);
        // 海报
        Glide.with(holder.itemView.getContext())
                .load(movie.getImg())
                .placeholder(R.drawable.linkvod)
                .error(R.drawable.linkvod)
                .transform(rotateTransform)
                .into(holder.posterView);
        // 标题
        holder.titleView.setText(movie.getTitle());
        // 焦点
        holder.bindFocus(null, false);

        // 设置回调
        if(null != holder.itemView) {
            // All cells share the same three listener objects, which resolve the position when an
            // event arrives.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public int getItemCount() {
        // onBindViewHolder indexes movies up to this value, so itemCount must not exceed
        // movies.size().
        return itemCount;
    }

    /**
     * 释放点击/按键监听
     */
    private void clearListeners() {
        // Cutting owner makes a listener still attached to a cell return at its null check.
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

    // 按键/点击/焦点监听器
    public MovieClickListener clickListener;
    public MovieKeyListener keyListener;
    public MovieFocusListener focusListener;

    /**
     * 选择指定索引的item
     * @param index 索引序号
     */
    public void selectItem(final int index) {
        // Positions outside 0..itemCount-1 are ignored; for example, with 12 items both 12 and -1
        // do nothing.
        if(index < 0 || index >= itemCount) return;

        // 获取选中的Holder
        this.selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
        // A null holder means the cell is not laid out yet. Scrolling makes RecyclerView create
        // it, and the posted runnable looks it up again after that layout.
        if(null == selectedHolder) {
            // Holder尚未创建，等RecyclerView处理后再获取
            recyclerView.scrollToPosition(index);

            // The retry runs only once; if the cell is still missing, selIndex keeps its old
            // value.
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    // 获取选中的Holder
                    selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
                    // 设置焦点状态
                    if(null != selectedHolder) {
                        selIndex = index;
                        // 显示焦点
                        FocusAnimator.setFocus(selectedHolder.itemView, true, true);
                        selectedHolder.bindFocus(MovieAdapter.this, true);
                    }
                }
            });
        } else {
            // Both paths set selIndex, animate the cell and move the border to its poster.
            selIndex = index;
            FocusAnimator.setFocus(selectedHolder.itemView, true, true);
            selectedHolder.bindFocus(this, true);
        }
    }

    /**
     * 设置焦点边框可见性
     */
    public void setFocusBorderVisibility(boolean visibility) {
        MLog.d("g", "setFocusBorderVisibility " + visibility);

        // Hides or shows the single shared border, whichever cell it is on.
        focusBorder.setVisible(visibility);
    }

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

    /**
     * Shared log tag, so MovieLoadTask logs under the same tag that setFocusBorderVisibility uses.
     */
    public static String getLogTag() {
        return "g";
    }

    // 集合
    public List<ItemEventListener> listeners;               // 事件监听列表

    // 索引
    public int itemCount;                                   // 集合长度
    /**
     * Starts at -1. selectItem sets it only once a holder is found, and MovieLoadTask clamps it.
     */
    public int selIndex;                                    // 选中的索引
    // 图片
    public RotateTransformation rotateTransform;
    // 列表属性
    public int spanCount;
    // 焦点
    public MovieViewHolder selectedHolder;                  // 选中的ViewHolder

    /**
     * Mirrors listeners.size(); the event loops run up to this bound.
     */
    public int listenerCount;                               // listeners长度
}
