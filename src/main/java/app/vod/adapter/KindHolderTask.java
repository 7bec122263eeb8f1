/*
 * Posted retry, after a scroll, that finds the KindAdapter row at a position and, if it now
 * exists, records the position and draws focus on it. A still-missing row only leaves
 * selectedHolder null.
 */
package app.vod.adapter;

/**
 * 焦点任务
 */
public class KindHolderTask implements Runnable {

    @Override
    public void run() {
        // 获取选中的Holder
        owner.selectedHolder = (KindAdapter.KindViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
        if(null != owner.selectedHolder) {
            // 设置焦点状态
            owner.selIndex = position;
            // 显示焦点
            owner.selectedHolder.setFocusState(true);
        }
    }


    public KindHolderTask(KindAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    // 主类
    public final KindAdapter owner;

    // 位置
    public final int position;
}
