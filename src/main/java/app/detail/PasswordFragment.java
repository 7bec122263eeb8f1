/*
 * Asks the user either to set a password or to enter the stored one before letting the app
 * continue. onCreateView reads the stored password and shows one of two modes: two rows for a new
 * password and its confirmation when none is stored, or a single entry row when one exists.
 * PasswordClickListener then checks the OK press against that mode, showing a tip on failure. On
 * success it passes 25 to Utils.sendMsg on the BaseActivity handler. Cancel calls exitApp. The
 * listener holds the fragment in a plain field that execDestroy clears.
 */
package app.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fragment.LifecycleFragment;
import com.base.BaseActivity;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

public class PasswordFragment extends LifecycleFragment{
    public View rootView;
    public TextView titleView;
    public TextView tipsView;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public EditText inputPasswordEdit;
    public Button okButton;
    public Button cancelButton;

    public LinearLayout newPasswordRoot;
    public LinearLayout confirmPasswordRoot;
    public LinearLayout inputPasswordRoot;

    public PasswordFragment.PasswordClickListener clickListener;

    /**
     * Copy of the stored password, read only in onCreateView. The OK handler compares typed input
     * with this copy, not with the store, so it reflects the store as of the last view creation.
     */
    public String savedPassword;
    @Override
    public void execDestroy() {
        super.execDestroy();
        // Clearing the back reference makes any click delivered after destroy stop at the
        // listener's null check instead of touching a destroyed fragment.
        if(clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
    }

    @Override
    public void execStop() {
        super.execStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean hasPs;
        Context context = container.getContext();
        // A null or empty stored string means no password has been set yet. The fragment then
        // opens in set mode. Any non-empty value opens input mode.
        String password = AppAdapter.getInstance(context).getStr(getString(R.string.password_key));
        savedPassword = password;
        if(TextUtils.isEmpty(password)){
            hasPs = false;
        }else {
            hasPs = true;
        }
        //新创建出的frg调用.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.password_fragment,container,false);
        }
        // Each lookup is guarded by a null check because rootView is kept across view recreations.
        // The fields therefore stay bound to the first inflated layout and are not looked up
        // again.
        if(titleView == null){
            titleView = (TextView)rootView.findViewById(R.id.password_title_v);
        }
        if(tipsView == null){
            tipsView = (TextView)rootView.findViewById(R.id.password_tips_v);
        }
        if(newPasswordEdit == null){
            newPasswordEdit = (EditText)rootView.findViewById(R.id.new_password_edit_v);
        }
        if(confirmPasswordEdit == null){
            confirmPasswordEdit = (EditText)rootView.findViewById(R.id.confirm_password_edit_v);
        }
        if(inputPasswordEdit == null){
            inputPasswordEdit = (EditText)rootView.findViewById(R.id.input_password_edit_v);
        }
        if(okButton == null){
            okButton = (Button) rootView.findViewById(R.id.password_ok_v);
        }
        if(cancelButton == null){
            cancelButton = (Button)rootView.findViewById(R.id.password_cancel_v);
        }
        if(newPasswordRoot == null){
            newPasswordRoot = (LinearLayout)rootView.findViewById(R.id.new_password_root_v);
        }
        if(confirmPasswordRoot == null){
            confirmPasswordRoot = (LinearLayout)rootView.findViewById(R.id.confirm_password_root_v);
        }
        if(inputPasswordRoot == null){
            inputPasswordRoot = (LinearLayout)rootView.findViewById(R.id.input_password_root_v);
        }

        // The chosen mode exists only as row visibility. onClick later calls
        // inputPasswordRoot.isShown() to decide which check to run, so these settings must always
        // leave exactly one mode visible.
        if(hasPs){
            titleView.setText(getString(R.string.please_input_password));
            newPasswordRoot.setVisibility(View.GONE);
            confirmPasswordRoot.setVisibility(View.GONE);
            inputPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordEdit.requestFocus();
        }else{
            titleView.setText(getString(R.string.set_ps));
            newPasswordRoot.setVisibility(View.VISIBLE);
            confirmPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordRoot.setVisibility(View.GONE);
            newPasswordEdit.requestFocus();
        }
        // The listener is created once and reused. Setting it on both buttons on every call just
        // replaces the previous registration with the same object.
        if(clickListener == null){
            clickListener = new PasswordFragment.PasswordClickListener(this);
        }
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A static nested class with an explicit fragment field, so it keeps no hidden outer-class
     * reference. The field is the only link to the fragment, and execDestroy nulls it.
     */
    public static class PasswordClickListener implements View.OnClickListener{
        public PasswordFragment fragment;

        public PasswordClickListener(PasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if(fragment == null){
                return;
            }
            switch (v.getId()){
                case R.id.password_ok_v:
                    // Input mode: empty text shows the empty-password tip, and a match with
                    // savedPassword sends the message. The return keeps the set-mode checks below
                    // from running.
                    if(fragment.inputPasswordRoot.isShown()){
                        String input  = fragment.inputPasswordEdit.getText().toString();
                        if(TextUtils.isEmpty(input)){
                            fragment.tipsView.setText(fragment.getString(R.string.password_not_is_empty));
                        }else{
                            if(input.equals(fragment.savedPassword)){
                                // When getHandler returns null, nothing is sent and the fragment
                                // stays on screen with no tip.
                                Handler handler =((BaseActivity)fragment.getActivity()).getHandler();
                                if(handler != null){
                                    Utils.sendMsg(handler,25,0L);
                                }
                            }else{
                                fragment.tipsView.setText(fragment.getString(R.string.input_error_please_again));
                            }
                        }
                        return;
                    }
                    // Set mode checks in a fixed order: empty new password, then empty
                    // confirmation, then inequality. For example, new "1234" with confirm "" shows
                    // the confirm tip. "1234" with "1243" shows the twice-error tip. "1234" with
                    // "1234" saves and sends.
                    String np = fragment.newPasswordEdit.getText().toString();
                    String cp = fragment.confirmPasswordEdit.getText().toString();
                    boolean hasNp = true;
                    boolean hasCp = true;
                    if(TextUtils.isEmpty(np)){
                        hasNp = false;
                    }
                    if(TextUtils.isEmpty(cp)){
                        hasCp = false;
                    }
                    if(!hasNp){
                        fragment.tipsView.setText(fragment.getString(R.string.password_not_is_empty));
                    }else{
                        if(!hasCp){
                            fragment.tipsView.setText(fragment.getString(R.string.please_input_confirm_password));
                        }else{
                            if(np.equals(cp)){
                                // Saved under the same key onCreateView reads, so the next view
                                // creation opens in input mode. savedPassword here is not updated.
                                AppAdapter.getInstance(fragment.getContext())
                                        .saveStr(fragment.getString(R.string.password_key), np);
                                Handler handler =((BaseActivity)fragment.getActivity()).getHandler();
                                if(handler != null){
                                    Utils.sendMsg(handler,25,0L);
                                }
                            }else{
                                fragment.tipsView.setText(fragment.getString(R.string.password_error_twice));
                            }
                        }
                    }
                    break;
                case R.id.password_cancel_v:
                    ((BaseActivity)fragment.getActivity()).exitApp();
                    break;
            }
        }
    }
}
