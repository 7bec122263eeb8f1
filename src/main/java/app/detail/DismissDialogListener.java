package app.detail;

import android.content.DialogInterface;

/**
 * Closes the dialog without doing anything else; the fragment is not kept.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(FavHistoryFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
