/*
 * Runnable that brings the detail screen's episode list and focus in line with the movie's play
 * position. With restoreFocus it only refocuses the video view. Otherwise it derives the source
 * page from the play position. If that page differs from the kind adapter's current one, it
 * switches the adapter, refreshes the page adapter and tells the kind listener. It then moves
 * focus to the play button, or, when the episode list root accepts focus, posts a task that
 * selects the episode inside that page.
 */
package app.detail;

import android.graphics.Color;
import android.view.ViewGroup;

import app.focus.FocusAnimator;

public class SelectionSyncTask implements Runnable {
    public final boolean restoreFocus;
    public final DetailFragment player;

    public SelectionSyncTask(DetailFragment player, boolean restoreFocus) {
        this.player = player;
        this.restoreFocus = restoreFocus;
    }

    @Override
    public void run() {
        if (restoreFocus) {
            FocusAnimator.setFocus(player.videoView, true, true);
            return;
        }
        final int position = player.movie.getPlayPos();
        // episodes are grouped 40 per source page
        final int srcNamePos = position / 40;
        if (player.kindAdapter.srcSelIndex != srcNamePos) {
            if (player.kindAdapter.srcHolder != null) {
                // Resets the previously highlighted source label to white.
                player.kindAdapter.srcHolder.label.setTextColor(Color.WHITE);
            }
            player.kindAdapter.setSrcSelIndex(srcNamePos);
            player.kindAdapter.setSelIndex(-1);
            player.pageAdapter.notifyDataSetChanged();
            if (player.kindListener != null) {
                // Java division truncates, so positions from -39 to -1 already give page 0; the
                // clamp also covers -40 and below.
                player.kindListener.onItemSelected(null, srcNamePos <= 0 ? 0 : srcNamePos);
            }
        }

        FocusAnimator.setFocus(player.videoView, false, false);
        // Focus returns to the play button when either player button had focus before.
        if (player.focusedView == player.playButton || player.focusedView == player.fullScreenButton) {
            FocusAnimator.setFocus(player.playButton, true, true);
        } else if (player.downListRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            // Posted to the list root's message queue, so it runs after this method returns; the
            // play position is read again at that point.
            player.downListRoot.post(new Runnable() {
                @Override
                public void run() {
                    int selIndex = player.movie.getPlayPos() % 40;
                    player.pageAdapter.setSelection(selIndex < 0 ? 0 : selIndex);
                    player.pageAdapter.notifyDataSetChanged();
                    // Gets the full position, not the in-page row used for the selection.
                    player.pageAdapter.setPlayingIndex(position);
                }
            });
        }
    }
}
