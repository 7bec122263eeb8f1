/*
 * Runs a video-on-demand client screen that sets up a shared VodLoader singleton, moves through a
 * stack of fragments, and drives login, card payment, account change and update dialogs. onCreate
 * picks the first fragment: the main fragment when restoring state, otherwise a password or relief
 * fragment depending on a stored flag. It then configures the loader once per process and builds
 * the listeners. The loader reports login, payment and update results to ActListener, which turns
 * most of them into numbered messages for MessageHandler. MessageHandler shows dialogs and swaps
 * fragments, and DialogCallbacks hands dialog results back to the loader. onReleased tears down
 * the fragment stack, handler and listeners, and, unless the activity is restarting, also the
 * loader's state, then exits the process.
 */
package com.zalvetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.base.BaseActivity;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;

import app.fragment2.FragmentStack;
import app.vod.VodLoader;
import app.detail.PasswordFragment;
import app.detail.ReliefFragment;
import app.detail.VodMainFragment;
import app.dialog.account.ChangePasswordDialog;
import app.dialog.account.LogDetailsDialog;
import app.dialog.account.LoginMsgDialog;
import app.dialog.account.RegisterCardDialog;
import app.dialog.account.UpdateConfirmDialog;
import app.login.LoginMsgDismissListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

public class MainActivity extends BaseActivity {
    /**
     * Log tag used by every log call in this class and its nested classes.
     */
    public static final String TAG = "GloalVideo/CR/Main";

    static {
        // Runs once when the class is first loaded, before any instance exists, so the native
        // init() declared below can be called from onCreate; a caught Exception is only logged.
        try {
            System.loadLibrary("globaltv");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
    }

    /**
     * These three values are handed to the loader's device and user info during the one-time setup
     * in onCreate.
     */
    public String keyStr = "YOUR_APP_KEY";
    public String confStr = "conf";
    public String comIdStr = "YOUR_APP_ID";

    /**
     * Set from isTaskRoot() in onCreate. When false, onStart, onStopped and onReleased return at
     * once, so an instance that is not at the root of its task never registers with or tears down
     * the shared loader.
     */
    public boolean actIsTaskRoot = true;
    public ActListener mOnActListener;
    public TokenListener mOnTokenListener;
    public VodLoader exActer;
    public AppAdapter appAdapter;
    public UsrInfo usrInfo;

    public View contentV;

    public LoginMsgDialog loginMsgDialog;

    /**
     * Also stored in the base class handler field; onReleased detaches it from the activity and
     * nulls it.
     */
    public MessageHandler mHandler;
    /**
     * Read back from saved state in onCreate. onNetworkChanged uses it to choose between replaying
     * the current login result and starting a new login.
     */
    public boolean logined;

    /**
     * Assigned when the main screen is entered (restored state or message 25). ActListener.onAct
     * reads its adapters without a null check on the fragment itself.
     */
    public VodMainFragment mainKindFragment;

    private native void init();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MLog.d(TAG, "onCreate " + this);

        // Must be known before the launcher check below and before onStart, which relies on it.
        actIsTaskRoot = isTaskRoot();
        MLog.d(TAG, "actIsTaskRoot " + actIsTaskRoot);

        if (!actIsTaskRoot) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                MLog.d(TAG, "intent " + intent);
                MLog.d(TAG, "intent " + intent);
                // A launcher MAIN intent reaching an instance that is not the task root finishes
                // it right away. The return skips handler, loader and listener setup, and the
                // early returns keyed on actIsTaskRoot keep the lifecycle methods from touching
                // those null fields.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // The handler and container id are stored before init() and before any changeFragment call
        // below.
        mHandler = new MessageHandler(this);
        handler = mHandler;
        containerViewId = R.id.main_fragment_container;
        init();

        appAdapter = AppAdapter.getInstance(this);

        // walks up the parents, clearing the background of the content view and each ancestor
        View view = findViewById(android.R.id.content);
        contentV = view;
        while (null != view) {
            view.setBackgroundResource(0);
            view = (View) view.getParent();
        }

        // A restored activity goes straight to a new main fragment and skips the password and
        // relief screens. logined comes from the act_restart key that onSaveInstanceState writes.
        if (null != savedInstanceState) {
            logined = savedInstanceState.getBoolean(getString(R.string.act_restart));
            mainKindFragment = new VodMainFragment();
            changeFragment(mainKindFragment);
        } else {
            String reliefFlag = getString(R.string.relief_flag);
            // The stored relief flag chooses the first screen: true gives PasswordFragment, false
            // gives ReliefFragment.
            if (appAdapter.getB(reliefFlag)) {
                changeFragment(new PasswordFragment());
            } else {
                changeFragment(new ReliefFragment());
            }
        }

        exActer = VodLoader.getInstance();
        usrInfo = UsrInfo.Ins();

        // one-time setup of the loader
        if (!exActer.initialized) {
            exActer.extraHosts = "http://api.vod.example/api/YOUR_API_ID";
            exActer.dev.setDevType(16166161);
            exActer.dev.setAppID(comIdStr);
            exActer.dev.setAppKey(keyStr);
            exActer.dev.setProvider("com.sotv.cr.vod.fileprovider");
            exActer.dev.setContentTag("vod");
            exActer.dev.setShowTips(true);
            exActer.usrInfo.setConfName(confStr);
            AppAdapter instance = AppAdapter.getInstance(this);
            // Because initialized lives on the loader singleton, these stored update and notice
            // entries are removed only on the first creation in a process, not on later
            // recreations.
            instance.remove("KEY_USR_REFUSE_UPDATE");
            instance.remove("KEY_EX_NEED_CHECK_UPDATE_TIPS");
            instance.remove("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
            instance.remove("KEY_NOTICE_TIME");
            instance.remove("KEY_NOTICE");
            exActer.initialized = true;
        }

        // Built last. onStart registers the act listener, and onStopped removes both listeners.
        mOnActListener = new ActListener(this);
        mOnTokenListener = new TokenListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        MLog.d(TAG, "onSaveInstanceState");
        // Stores isActRestarted() under the act_restart key, which the next onCreate reads into
        // logined.
        outState.putBoolean(getString(R.string.act_restart), isActRestarted());
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        if (!actIsTaskRoot) return;

        // Registered on every start and removed in onStopped, so login and payment callbacks only
        // reach this activity between those two calls.
        exActer.addActListener(mOnActListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {
        if (isAvailable) {
            FragmentStack fstack = FragmentStack.getInstance();
            // The current fragment is the last entry in FragmentStack, or null when the stack is
            // empty.
            Fragment curFragment = (0 == fstack.size) ? null : fstack.fragments.get(fstack.size - 1);
            // Login is only replayed or retried when the main screen or no screen is showing. A
            // logged-in activity re-runs onAct with the current login state and an empty message;
            // otherwise the loader is asked to log in.
            if (null == curFragment || curFragment instanceof VodMainFragment) {
                if (logined) {
                    mOnActListener.onAct(usrInfo.isLoginOk(), "");
                } else if (null != exActer) {
                    exActer.login(this, false);
                }
            }
        }
    }

    @Override
    public void onStopped() {
        MLog.d(TAG, "execExStop");
        if (!actIsTaskRoot) return;

        exActer.delActListener(mOnActListener);
        exActer.delTokenListener(mOnTokenListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the last remaining fragment runs stopActivity and release before the default key
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && FragmentStack.getInstance().size == 1) {
            stopActivity();
            release();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReleased() {
        MLog.d(TAG, "execExDestroy");
        if (!actIsTaskRoot) return;

        // pop every fragment and drop the stack
        FragmentStack fstack = FragmentStack.getInstance();
        if (null != fstack.fragments) {
            FragmentManager fm = getSupportFragmentManager();
            // The post-decrement pops once for each recorded fragment: with size 3 the back stack
            // is popped three times.
            while (fstack.size-- > 0) {
                fm.popBackStack();
            }
            fstack.fragments.clear();
            fstack.fragments = null;
        }
        // Drops the singleton reference along with the fragment list cleared above.
        FragmentStack.instance = null;

        // Nulling activity makes any message already being dispatched return early, and
        // removeCallbacksAndMessages(null) drops everything still queued.
        if (null != mHandler) {
            mHandler.activity = null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (null != mOnActListener) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }

        if (null != mOnTokenListener) {
            mOnTokenListener = null;
        }

        // Only when the activity is not restarting are the loader's collections, tasks and helpers
        // released and the process ended. A restart keeps the loader singleton for the next
        // instance.
        if (!isActRestarted()) {
            if (null != exActer) {
                // release the loader's listeners, tasks and helpers
                if (null != exActer.tokenListeners) {
                    exActer.tokenListeners.clear();
                    exActer.tokenListeners = null;
                }
                if (null != exActer.speedListeners) {
                    exActer.speedListeners.clear();
                    exActer.speedListeners = null;
                }
                if (null != exActer.downloadFutures) {
                    for (String key : exActer.downloadFutures.keySet()) {
                        // A null entry in downloadFutures is skipped rather than cancelled.
                        Future<?> future = exActer.downloadFutures.get(key);
                        if (null != future) {
                            future.cancel(true);
                        }
                    }
                    exActer.downloadFutures.clear();
                    exActer.downloadFutures = null;
                }
                if (null != exActer.speedListeners) {
                    exActer.speedListeners.clear();
                    exActer.speedListeners = null;
                }
                if (null != exActer.executor) {
                    // shutdownNow interrupts running tasks and discards queued ones.
                    exActer.executor.shutdownNow();
                    exActer.executor = null;
                }
                // Runs after the executor is shut down and before payFuture is cancelled.
                exActer.stopTasks();
                if (null != exActer.payFuture) {
                    exActer.payFuture.cancel(true);
                    exActer.payFuture = null;
                }
                if (null != exActer.usrInfo) {
                    exActer.usrInfo.release();
                    exActer.usrInfo = null;
                }
                if (null != exActer.hostUtil) {
                    exActer.hostUtil.release();
                    exActer.hostUtil = null;
                }
                exActer.dev = null;
                if (null != exActer.actListeners) {
                    exActer.actListeners.clear();
                    exActer.actListeners = null;
                }
                // The stored-preferences helper is destroyed here, between the listener clears.
                AppAdapter.getInstance(this).destroy();
                if (null != exActer.kindListeners) {
                    exActer.kindListeners.clear();
                    exActer.kindListeners = null;
                }
                if (null != exActer.movieListeners) {
                    exActer.movieListeners.clear();
                    exActer.movieListeners = null;
                }
                exActer = null;
            }
            // Ends the process with status -1, whether or not exActer was still set.
            System.exit(-1);
        }
    }

    /**
     * Created in onCreate with the default constructor, so it handles messages on the main thread,
     * where dialogs and fragment changes are allowed. Codes 16, 17, 18, 21, 22, 24 and 25 are
     * acted on; others are ignored.
     */
    public static class MessageHandler extends Handler {
        public MainActivity activity;

        public MessageHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // After onReleased, activity is null and every message is dropped.
            if (null == activity) return;

            switch (msg.what) {
                // Message 22 shows the register-card dialog at the top, pushed down by
                // CardDialog_yOffset. Back cannot close it.
                case 22: {
                    RegisterCardDialog rDialog = new RegisterCardDialog(activity, R.style.DialogMenu);
                    Window window = rDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER);
                    // The dimension is converted to pixels and truncated to int for the window's y
                    // offset.
                    int yOffset = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset);
                    lp.y = yOffset;
                    window.setAttributes(lp);
                    rDialog.setCancelable(false);

                    rDialog.setOnResultListener(new DialogCallbacks.RegisterCardResultHandler(activity));
                    rDialog.show();
                }
                    break;
                // Message 17 shows the log details dialog. Its window is resized to fill the
                // parent only after show().
                case 17: {
                    LogDetailsDialog logDetailsDialog = new LogDetailsDialog(activity);
                    logDetailsDialog.show();
                    Window window = logDetailsDialog.getWindow();
                    window.setLayout(RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT);
                }
                    break;
                case 18: {
                    Object msgO = msg.obj;
                    // A missing obj becomes an empty message, so the dialog never receives null
                    // text.
                    String msgString = (null == msgO) ? "" : msgO.toString();

                    // Any login dialog still showing is dismissed first, so each message 18 leaves
                    // just one on screen.
                    if (null != activity.loginMsgDialog) {
                        activity.loginMsgDialog.dismiss();
                        activity.loginMsgDialog = null;
                    }

                    String leftText;
                    String rightText;

                    UsrInfo uinfo = UsrInfo.Ins();
                    // Left button label, checked in order: a user needing PS gets change_usr; one
                    // needing payment gets pay_kind; one not logged in gets show_detail; otherwise
                    // the label is empty.
                    if (uinfo.isNeedPS()) {
                        leftText = activity.getString(R.string.change_usr);
                    } else if (uinfo.isNeedPay()) {
                        leftText = activity.getString(R.string.pay_kind);
                    } else if (!uinfo.isNeedPay() && !uinfo.isLoginOk()) {
                        leftText = activity.getString(R.string.show_detail);
                    } else {
                        leftText = "";
                    }
                    rightText = activity.getString(R.string.cancel);

                    activity.loginMsgDialog = new LoginMsgDialog(activity);
                    activity.loginMsgDialog.message = msgString;
                    activity.loginMsgDialog.leftText = leftText;
                    activity.loginMsgDialog.rightText = rightText;
                    // The dialog is given this activity's handler; its dismissal is reported to
                    // LoginMsgDismissListener.
                    activity.loginMsgDialog.handler = activity.mHandler;
                    activity.loginMsgDialog.setOnDismissListener(new LoginMsgDismissListener(activity));
                    activity.loginMsgDialog.show();
                    Window window = activity.loginMsgDialog.getWindow();
                    int w = (int) activity.getResources().getDimension(R.dimen.act_dialog_w);
                    int h = (int) activity.getResources().getDimension(R.dimen.act_dialog_h);
                    // The width and height come from dimension resources and are applied after
                    // show().
                    window.setLayout(w, h);
                }
                    break;
                case 21: {
                    // The bundle is built in ActListener.onPay with the pay_val flag and pay_msg
                    // text.
                    Bundle bundle = msg.getData();

                    boolean val = bundle.getBoolean(activity.getString(R.string.pay_val), false);
                    // A successful payment shows a centered toast and retries login if it is not
                    // yet OK. A failed one shows a non-cancelable alert with retry and cancel
                    // choices.
                    if (val) {
                        int txtSize = (int) activity.getResources().getDimension(R.dimen.pay_tips_text_size);
                        FocusAnimator.showToast(activity, activity.getString(R.string.pay_success),
                                Gravity.CENTER, 0, 0, txtSize);
                        if (!UsrInfo.Ins().isLoginOk()) {
                            activity.exActer.login(activity, false);
                        }
                    } else {
                        String str = bundle.getString(activity.getString(R.string.pay_msg));

                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        // The first line is the card error text and the second the loader's
                        // message; a null message is formatted as the text "null".
                        dialog.setMessage(String.format("%s\n%s", activity.getString(R.string.card_pay_err), str));
                        dialog.setCancelable(false);
                        dialog.setNegativeButton(activity.getString(R.string.again_input),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // "Input again" reopens the card dialog through message 22
                                        // instead of building it here.
                                        Utils.sendMsg(MessageHandler.this, 22);
                                    }
                                });
                        dialog.setPositiveButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Cancel retries login when the user is not yet logged in, as the
                                // success path does.
                                if (!UsrInfo.Ins().isLoginOk()) {
                                    activity.exActer.login(activity, false);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                }
                    break;
                // Message 16 shows the change-account dialog in the same place.
                case 16: {
                    ChangePasswordDialog cDialog = new ChangePasswordDialog(activity, R.style.DialogMenu);
                    Window window = cDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER);
                    int yOffset = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset);
                    lp.y = yOffset;
                    window.setAttributes(lp);
                    cDialog.setCancelable(false);

                    cDialog.setOnResultListener(new DialogCallbacks.ChangePasswordResultHandler(activity));
                    cDialog.show();
                }
                    break;
                case 24:
                    // Message 24 switches to the password screen.
                    activity.changeFragment(new PasswordFragment(), false);
                    break;
                case 25: {
                    // Message 25 creates the main screen and stores it in mainKindFragment, so
                    // onAct can find its adapters. It then runs the network handler with the
                    // current availability to replay or start login.
                    activity.mainKindFragment = new VodMainFragment();
                    activity.changeFragment(activity.mainKindFragment, false);
                    activity.onNetworkChanged(Utils.isNetAvailable(activity));
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Results of the card and account dialogs, handed on to the loader.
     */
    public static class DialogCallbacks {

        /**
         * Passed to the register-card dialog built for message 22; reacts when the dialog reports
         * its result.
         */
        public static class RegisterCardResultHandler implements RegisterCardDialog.CardResultListener {
            public MainActivity activity;

            public RegisterCardResultHandler(MainActivity activity) {
                this.activity = activity;
            }

            /**
             * A submitted card is paid through the loader; the result comes back as message 21.
             * Otherwise a login that has not passed is tried again, which shows its message anew.
             */
            public void notifyResult(boolean submitted, String cardId, String cardPs) {
                if (null == activity || null == activity.exActer) {
                    return;
                }
                // Payment starts only when the dialog was submitted and both card id and password
                // are non-empty; any other outcome falls through to the login check.
                if (submitted && !TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(cardPs)) {
                    activity.exActer.startPay(activity, cardId, cardPs);
                } else if (!UsrInfo.Ins().isLoginOk()) {
                    activity.exActer.login(activity, false);
                }
            }
        }

        /**
         * Passed to the change-account dialog built for message 16.
         */
        public static class ChangePasswordResultHandler implements ChangePasswordDialog.ChangePasswordResultListener {
            public MainActivity activity;

            public ChangePasswordResultHandler(MainActivity activity) {
                this.activity = activity;
            }

            /**
             * Logs in as the given user; the loader keeps the stored account if this one fails.
             */
            public void doChangePassword(String id, String ps) {
                if (null == activity || null == activity.exActer) {
                    return;
                }
                // The new id and password are written to the shared UsrInfo before login, so the
                // login call reads them.
                UsrInfo.Ins().setUsrID(id);
                UsrInfo.Ins().setUsrPS(ps);
                activity.exActer.login(activity, true);
            }
        }
    }

    /**
     * Registered for removal in onStopped; it ignores the activity passed in and every token it
     * receives.
     */
    public static class TokenListener implements OnTokenListener {
        public TokenListener(MainActivity activity) {}

        @Override
        public void onToken(ArrayMap<String, String> info) { }
    }

    /**
     * Receives loader callbacks and forwards payment and login results to the activity's handler.
     * Update prompts are run on the main thread.
     */
    public static class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onInfo(String info, long watch) {}

        @Override
        public void onPay(boolean ok, String msg){
            if(null == activity) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean(activity.getString(R.string.pay_val), ok);
            bundle.putString(activity.getString(R.string.pay_msg), msg);
            // Hands the payment result to MessageHandler as message 21.
            Utils.sendMsg(activity.mHandler, bundle, 21);
        }

        @Override
        public void onImg(List<String> infos) { }

        @Override
        public void onUpdate(final File file, final String info){
            if (null == activity || null == file) {
                return;
            }

            // runOnUiThread posts the dialog work to the main thread. activity is checked again
            // inside the runnable because onReleased may clear it before the runnable runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    file.getAbsolutePath();
                    if(null == activity) {
                        return;
                    }

                    UpdateConfirmDialog dialog = new UpdateConfirmDialog(activity, R.style.updatewindow);
                    dialog.setCancelable(false);
                    // The dialog receives the downloaded file and its description text and cannot
                    // be dismissed with back.
                    dialog.apkFile = file;
                    dialog.description = info;
                    dialog.show();
                    Window window = dialog.getWindow();
                    int w = (int) activity.getResources().getDimension(R.dimen.update_dialog_w);
                    int h = (int) activity.getResources().getDimension(R.dimen.update_dialog_h);
                    window.setLayout(w, h);
                }
            });
        }

        @Override
        public void onAct(final boolean ok, final String msg) {
            if (null == activity) {
                return;
            }

            if (!ok) {
                // back to the first fragment, then show the login message
                FragmentManager fm = activity.getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                // Pops until one entry would remain: with 4 back stack entries the loop pops 3
                // times.
                for (int i = count; i > 1; i--) {
                    fm.popBackStack();
                }

                // Message 18 shows the login message dialog with this text.
                Utils.sendMsg(activity.mHandler, msg, 18);
            } else {
                VodLoader exActer = activity.exActer;
                // A successful login first queues an update check on the loader.
                exActer.submitTask(new VodLoader.UpdateCheckTask(exActer, activity));

                final VodMainFragment mainFragment = activity.mainKindFragment;
                // No kind scan runs while the main fragment's adapters are not yet built, or when
                // both already hold items.
                if (null == mainFragment.leftAdapter || null == mainFragment.rightAdapter) {
                    return;
                }

                if (mainFragment.leftAdapter.itemCount > 0 && mainFragment.rightAdapter.itemCount > 0) {
                    return;
                }

                // restart the kind scan
                VodLoader loader = VodLoader.getInstance();
                // The old task is cleared and its future cancelled before a new one is made, so
                // the loader keeps one current kind scan.
                if (null != loader.scanMediaKindsTask) {
                    loader.scanMediaKindsTask.clear();
                    loader.scanMediaKindsTask = null;
                }
                if (null != loader.scanMediaKindsFuture) {
                    loader.scanMediaKindsFuture.cancel(true);
                    loader.scanMediaKindsFuture = null;
                }
                loader.scanMediaKindsTask = new VodLoader.ScanMediaKindsTask(loader, mainFragment.getContext(),
                        mainFragment.messageHandler);
                // The scan reports to the main fragment's own message handler, and the returned
                // future is kept so a later restart can cancel it.
                loader.scanMediaKindsFuture = loader.submitTask(loader.scanMediaKindsTask);
            }
        }
    }
}
