/*
 * Shows a non-cancelable message dialog with up to two buttons. The message and button texts are
 * read from public fields, and results go to the public handler field. The left button sends one
 * of three message codes to the handler, depending on the user state in UsrInfo. The right button
 * dismisses the dialog and ends the process. onStop cuts the click listener's link to the dialog,
 * so later clicks do nothing.
 */
package app.dialog.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.focus.FocusAnimator;

import com.rendara.data.UsrInfo;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

public class LoginMsgDialog extends Dialog {

    /**
     * These texts must be set before the dialog is first shown, because onCreate copies them into
     * the views.
     */
    public String message;
    public String leftText;
    public String rightText;

    public TextView messageView;
    public Button leftButton;
    public Button rightButton;

    public ButtonClickListener clickListener;

    public Context context;
    /**
     * Receives the message codes sent by the left button.
     */
    public Handler handler;

    public LoginMsgDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_msg_layout);

        // Back and outside touches cannot close the dialog; only the buttons can.
        setCancelable(false);

        messageView = findViewById(R.id.login_msg_text);
        leftButton = findViewById(R.id.login_msg_left_btn_v);
        rightButton = findViewById(R.id.login_msg_right_btn_v);

        ((ViewGroup) messageView.getParent()).setBackgroundResource(R.drawable.login_msg_root_bg);

        messageView.setText(message);
        leftButton.setText(leftText);
        rightButton.setText(rightText);

        clickListener = new ButtonClickListener(this);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);


        // An empty left text hides the left button and clears the right button's margins, leaving
        // a single button.
        if (TextUtils.isEmpty(leftText)) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    rightButton.getLayoutParams();

            params.setMargins(0,0,0,0);

            rightButton.setLayoutParams(params);
            rightButton.invalidate();

            leftButton.setVisibility(View.GONE);
        } else {

            // Focus is requested in a posted runnable so it runs after the views are attached.
            leftButton.post(new Runnable() {
                @Override
                public void run() {
                    FocusAnimator.setFocus(leftButton, true, true);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Nulls the listener's owner, so clicks after stop return early, and drops the context.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (clickListener != null)
            clickListener.owner = null;

        clickListener = null;
        context = null;
    }

    public static class ButtonClickListener implements View.OnClickListener {

        public LoginMsgDialog owner;

        public ButtonClickListener(LoginMsgDialog dialog) {
            this.owner = dialog;
        }

        @Override
        public void onClick(View v) {

            if (owner == null)
                return;

            int id = v.getId();
            switch (id) {

                // Checked in order. isNeedPS sends 16 and dismisses. Otherwise isNeedPay sends 22
                // and dismisses. Otherwise, only when the left text equals the show_detail string,
                // 17 is sent and the dialog stays open. In any other case the click does nothing.
                case R.id.login_msg_left_btn_v:

                    UsrInfo usrInfo = UsrInfo.Ins();

                    if (usrInfo.isNeedPS()) {

                        Utils.sendMsg(owner.handler, 16);
                        owner.dismiss();
                    } else {

                        if (usrInfo.isNeedPay()) {

                            Utils.sendMsg(owner.handler, 22);
                            owner.dismiss();
                        } else if (owner.leftText.equals(owner.context.getString(R.string.show_detail))) {

                            Utils.sendMsg(owner.handler, 17);
                        }
                    }

                    break;

                case R.id.login_msg_right_btn_v:
                    owner.dismiss();
                    // Ends the whole process right after the dismiss.
                    System.exit(-1);
                    break;
            }
        }
    }

}
