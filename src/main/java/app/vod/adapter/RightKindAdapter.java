package app.vod.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sotv.cr.vod.R;

/**
 * The right-hand list of sub-kinds: the kind list's behaviour with the main_ckind_item rows.
 */
public class RightKindAdapter extends MainKindAdapter {

    public RightKindAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the row layout differs. Its root must be a SuperTextView, since KindViewHolder
        // casts it.
        return new KindViewHolder(inflater.inflate(R.layout.main_ckind_item, parent, false));
    }
}
