/*
 * Runnable that looks up the row at a fixed position in a VodFilterCategoryAdapter's RecyclerView
 * and stores it as that adapter's selectedHolder. It runs the focus animation on that row only if
 * the row is laid out.
 */
package app.vod.adapter;

import app.focus.FocusAnimator;

/**
 * holder任务
 */
public class FilterHolderTask implements Runnable {

    @Override
    public void run() {
        // 获取选中位置的Holder
        owner.selectedHolder = (VodFilterCategoryAdapter.CategoryHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
        // The lookup gives null when no view is laid out at position, leaving selectedHolder null.
        if(null != owner.selectedHolder) {
            // 显示焦点效果
            FocusAnimator.setFocus(owner.selectedHolder.itemView, true, true);
        }
    }

    public FilterHolderTask(VodFilterCategoryAdapter categoryAdapter, int selIndex) {
        this.owner = categoryAdapter;
        this.position = selIndex;
    }

    // 类别适配器
    public final VodFilterCategoryAdapter owner;

    // 位置
    public final int position;
}
