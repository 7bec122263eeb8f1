package app.dialog.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sotv.cr.vod.R;

/**
 * Adds a fixed bottom gap under each item of the vertical language list.
 */
public class LanguageOffsetDecoration extends RecyclerView.ItemDecoration {

    public int languageBottomOffset;

    public LanguageOffsetDecoration(Context context) {
        Resources res = context.getResources();
        languageBottomOffset = (int) res.getDimension(R.dimen.language_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // The rect is reset first so only the bottom gap applies.
        outRect.set(0, 0, 0, 0);

        outRect.bottom += languageBottomOffset;

    }

}
