/*
 * Confirm-button handler for a delete prompt on the fav/history screen. It shows a loading
 * message, then asks the VodLoader singleton to update fav/history for the fragment's selected
 * kind and the movie at the movie adapter's selected index, with the fragment's dataHandler as the
 * result target, and finally dismisses the dialog.
 */
package app.detail;

import android.content.Context;
import android.content.DialogInterface;

import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.sotv.cr.vod.R;

import app.vod.adapter.MovieAdapter;
import app.vod.VodLoader;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final FavHistoryFragment fragment;

    public DeleteConfirmListener(FavHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showLoading(fragment.getString(R.string.deling));
        VodLoader loader = VodLoader.getInstance();
        Context context = fragment.getContext();
        VODKind kind = fragment.kindAdapter.getSelectedKind();
        MovieAdapter movieAdapter = fragment.movieAdapter;
        int selectedIndex = movieAdapter.selIndex;
        VODMovie movie = null;
        // An out-of-range selIndex such as -1 makes get throw.
        try {
            movie = movieAdapter.movies.get(selectedIndex);
        } catch (Exception e) {
            // no valid selection: movie stays null
        }
        // Runs even when movie is null; EmptyConfirmListener makes the same call with a null movie
        // on purpose.
        loader.updateFavHistory(context, kind, movie, false, false, fragment.dataHandler);
        dialog.dismiss();
    }
}
