/*
 * Runnable that points CategoryAdapter.selectedHolder at the row at a given position and animates
 * focus onto it.
 */
package app.vod.adapter;

import app.focus.FocusAnimator;

/**
 * 选择焦点任务
 */
public class FilterSelectTask implements Runnable {

    @Override
    public void run() {
        // 获取选中位置的Holder
        owner.selectedHolder = (CategoryAdapter.CategoryHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
        // When that row is not laid out, selectedHolder is still overwritten with null and nothing
        // is drawn.
        if(null != owner.selectedHolder) {
            // 显示焦点效果
            FocusAnimator.setFocus(owner.selectedHolder.itemView, true, true);
        }
    }

    public FilterSelectTask(CategoryAdapter categoryAdapter, int selIndex) {
        this.owner = categoryAdapter;
        this.position = selIndex;
    }

    // 类别适配器
    public final CategoryAdapter owner;

    // 位置
    public final int position;
}
