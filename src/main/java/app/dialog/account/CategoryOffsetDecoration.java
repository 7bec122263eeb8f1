/*
 * Gives every item of the RecyclerView it decorates a gap on its right edge only. The gap comes
 * from a dimension resource read once in the constructor.
 */
package app.dialog.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sotv.cr.vod.R;

public class CategoryOffsetDecoration extends RecyclerView.ItemDecoration {

    public int categoryRightOffset;

    public CategoryOffsetDecoration(Context context) {
        Resources res = context.getResources();
        categoryRightOffset = (int) res.getDimension(R.dimen.juji_category_right_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Clears all four sides so the += below starts from zero.
        outRect.set(0, 0, 0, 0);

        outRect.right += categoryRightOffset;

    }
}
