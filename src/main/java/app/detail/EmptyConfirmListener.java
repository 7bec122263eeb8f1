/*
 * Confirm-button handler for an empty prompt: shows the emptying message, calls updateFavHistory
 * for the selected kind with no movie, then dismisses the dialog.
 */
package app.detail;

import android.content.DialogInterface;

import com.sotv.cr.vod.R;

import app.vod.VodLoader;

public class EmptyConfirmListener implements DialogInterface.OnClickListener {
    public final FavHistoryFragment fragment;

    public EmptyConfirmListener(FavHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showLoading(fragment.getString(R.string.emptying));
        // Same call as DeleteConfirmListener except movie is always null, so only the kind
        // identifies what is updated.
        VodLoader.getInstance().updateFavHistory(fragment.getContext(), fragment.kindAdapter.getSelectedKind()
                , null, false, false, fragment.dataHandler);
        dialog.dismiss();
    }
}
