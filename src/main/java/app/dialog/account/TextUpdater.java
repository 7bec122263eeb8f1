package app.dialog.account;

import android.widget.TextView;

/**
 * Runnable that sets the dialog's log text.
 */
public class TextUpdater implements Runnable {

    public final LogDetailsDialog dialog;
    public final String text;

    public TextUpdater(LogDetailsDialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void run() {
        TextView logTextView = dialog.logTextView;
        // The null check covers a run before onCreate has found the text view, in which case the
        // text is dropped.
        if (logTextView != null) {
            logTextView.setText(this.text);
        }
    }
}
