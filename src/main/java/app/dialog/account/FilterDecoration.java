/*
 * Gives every RecyclerView item a right-hand gap read once from a dimension resource when the
 * decoration is built, and no gap on the other three sides.
 */
package app.dialog.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sotv.cr.vod.R;

public class FilterDecoration extends RecyclerView.ItemDecoration {

    public int rightOffset;

    public FilterDecoration(Context context) {
        Resources res = context.getResources();
        rightOffset = (int) res.getDimension(R.dimen.filter_category_item_right_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();
        // Zeroing the rect before adding makes the right offset exactly rightOffset instead of
        // adding onto whatever the rect already held.
        outRect.set(0, 0, 0, 0);
        outRect.right += rightOffset;
    }
}
