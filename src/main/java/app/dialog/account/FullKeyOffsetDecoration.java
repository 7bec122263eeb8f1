/*
 * Adds a right and a bottom gap to every item. One of two pairs of dimension resources is chosen,
 * depending on the public fullMode flag. The flag is read on every offset pass, so after changing
 * it the list needs a new layout before the other gaps appear.
 */
package app.dialog.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sotv.cr.vod.R;

public class FullKeyOffsetDecoration extends RecyclerView.ItemDecoration {

    public int fullLeftOffset;
    public int fullBottomOffset;

    public int t9LeftOffset;
    public int t9BottomOffset;

    public boolean fullMode;

    public FullKeyOffsetDecoration(Context context) {

        Resources res = context.getResources();

        fullLeftOffset = (int) res.getDimension(R.dimen.full_key_left_offset_full);
        fullBottomOffset = (int) res.getDimension(R.dimen.full_key_bottom_offset_full);

        t9LeftOffset = (int) res.getDimension(R.dimen.full_key_left_offset_t9);
        t9BottomOffset = (int) res.getDimension(R.dimen.full_key_bottom_offset_t9);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Clears all sides so the += below starts from zero.
        outRect.set(0, 0, 0, 0);

        // In full mode the full pair is applied, otherwise the t9 pair. In both cases the value
        // named left offset goes on the right edge.
        if (fullMode) {
            outRect.right += fullLeftOffset;
            outRect.bottom += fullBottomOffset;
        } else {
            outRect.right += t9LeftOffset;
            outRect.bottom += t9BottomOffset;
        }


    }
}
