package app.login;

import android.app.Dialog;
import android.content.DialogInterface;

import com.zalvetor.MainActivity;

public class LoginMsgDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public LoginMsgDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The activity's field is cleared after dismissing. A dismiss event of a dialog that has
        // since been replaced leaves the new one alone.
        Dialog loginMsgDialog = activity.loginMsgDialog;
        if (loginMsgDialog != null && loginMsgDialog == dialog) {
            loginMsgDialog.dismiss();
            activity.loginMsgDialog = null;
        }
    }

}
