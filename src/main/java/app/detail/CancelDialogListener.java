/*
 * Dialog button handler that only dismisses the dialog; the fragment passed to the constructor is
 * not kept.
 */
package app.detail;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(FavHistoryFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
