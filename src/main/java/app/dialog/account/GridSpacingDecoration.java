/*
 * Spaces grid items by giving each one a right gap and a bottom gap, both read from dimension
 * resources in the constructor, while left and top stay zero; the value in leftOffset is the one
 * applied to the right edge.
 */
package app.dialog.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sotv.cr.vod.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int leftOffset;
    public int bottomOffset;

    public GridSpacingDecoration(Context context, int spaceCount) {
        Resources res = context.getResources();
        leftOffset = (int) res.getDimension(R.dimen.main_movie_left_offset);
        bottomOffset = (int) res.getDimension(R.dimen.main_movie_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, final View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();
        // Zeroing first leaves the item with exactly leftOffset on the right and bottomOffset on
        // the bottom, whatever the rect held.
        outRect.set(0, 0, 0, 0);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        outRect.right += leftOffset;
        outRect.bottom += bottomOffset;
    }
}
