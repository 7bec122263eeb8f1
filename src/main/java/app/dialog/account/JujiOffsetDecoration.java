/*
 * Adds the same right and bottom gap to every item of the decorated list. Both gaps come from
 * dimension resources read in the constructor.
 */
package app.dialog.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sotv.cr.vod.R;

public class JujiOffsetDecoration extends RecyclerView.ItemDecoration {

    public int itemRightOffset;
    public int itemBottomOffset;

    public JujiOffsetDecoration(Context context, int columnCount) {
        Resources res = context.getResources();
        itemRightOffset = (int) res.getDimension(R.dimen.juji_item_right_offset);
        itemBottomOffset = (int) res.getDimension(R.dimen.juji_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Only right and bottom get space, so the first column and the top row sit flush with the
        // list edges.
        outRect.set(0, 0, 0, 0);

        outRect.right += itemRightOffset;
        outRect.bottom += itemBottomOffset;

    }
}
