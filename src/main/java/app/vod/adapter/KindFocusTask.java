/*
 * Runnable that applies a requested position to a KindAdapter. If the list's parent blocks
 * descendant focus, it only tints the currently stored row. Otherwise it focuses the row at
 * position, handing off to KindHolderTask when that row is not laid out. It always ends by storing
 * position in selIndex.
 */
package app.vod.adapter;

import android.view.ViewGroup;

/**
 * 焦点任务
 */
public class KindFocusTask implements Runnable {

    @Override
    public void run() {
        if(owner.itemCount > 0) {
            if(owner.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                // 选中的类别文字颜色(使用非焦点下选中的颜色)
                KindAdapter.KindViewHolder selectedV = (KindAdapter.KindViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(owner.selIndex);
                // This reads selIndex before it is overwritten below. For example, with selIndex 2
                // and position 5, row 2 is tinted and selIndex then becomes 5.
                if(null != selectedV) selectedV.label.setTextColor(owner.selectedColor);
            } else if(position >= 0 && position < owner.itemCount) {
                // 获取选中的Holder
                owner.selectedHolder = (KindAdapter.KindViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
                if(null == owner.selectedHolder) {
                    // Holder尚未创建，稍后再设置焦点
                    owner.recyclerView.scrollToPosition(position);
                    owner.recyclerView.post(new KindHolderTask(owner, position));
                } else {
                    owner.selIndex = position;
                    owner.selectedHolder.setFocusState(true);
                }
            }
        }

        // 保存位置
        owner.selIndex = position;
    }

    public KindFocusTask(KindAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    // 适配器
    public final KindAdapter owner;

    // 位置
    public final int position;
}
