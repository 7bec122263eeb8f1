/*
 * Runnable that clamps a MovieAdapter's selIndex into 0..itemCount-1, then selects that cell when
 * there are items and the grid's parent lets its children take focus.
 */
package app.vod.adapter;

import android.view.ViewGroup;

import com.rendara.utils.MLog;

/**
 * 加载内容任务
 */
public class MovieLoadTask implements Runnable {

    @Override
    public void run() {
        // 打印数据
        MLog.d(MovieAdapter.getLogTag(), "loadDatas " + owner.selIndex);

        // For example, -1 becomes 0, and with 10 items, 12 becomes 9. With 0 items a positive
        // index becomes -1, but nothing is selected.
        if(owner.selIndex < 0) {
            owner.selIndex = 0;
        } else if(owner.selIndex >= owner.itemCount){
            owner.selIndex = owner.itemCount - 1;
        }

        if(owner.itemCount > 0 && owner.parent.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            owner.selectItem(owner.selIndex);
        }
    }

    public MovieLoadTask(MovieAdapter adapter) {
        this.owner = adapter;
    }

    public final MovieAdapter owner;
}
