package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.rendara.utils.AppAdapter;
import com.sotv.cr.vod.R;
import com.zalvetor.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * Starts MainActivity as the launcher does, against the stand-in server, and hands it a remote's keys
 * the way the window manager does: to the top focusable window, with the focus moved on an arrow key
 * that no view takes.
 */
public final class AppDriver {
    public final Context ctx = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** A first start (agreed: the disclaimer was agreed before; password: the one set before, or null). */
    public static AppDriver launch(boolean agreed, String password) throws Exception {
        AppDriver d = new AppDriver();
        LoaderSetup.reset(d.ctx, null, null);
        AppAdapter prefs = AppAdapter.getInstance(d.ctx);
        if (agreed) prefs.saveB(d.ctx.getString(R.string.relief_flag), true);
        if (password != null) prefs.saveStr(d.ctx.getString(R.string.password_key), password);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(d.ctx, MainActivity.class);
        // setup() runs create, start, resume and visible, so the windows exist once it returns.
        d.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        d.activity = d.controller.get();
        // Lets the first handlers and loads run before the caller looks at the screen.
        d.run(100);
        return d;
    }

    /** On the main screen behind the paid login: the card registered with the stand-in, paid through the card dialog. */
    public static AppDriver paid() throws Exception {
        AppDriver d = launch(true, "1234");
        // Enters the saved password with the digit keys, then moves down and presses.
        d.keys("1", "2", "3", "4", "DPAD_DOWN", "DPAD_CENTER");
        d.until(() -> d.shows(d.ctx.getString(R.string.pay_kind)));
        String card = String.valueOf(System.nanoTime());
        StandInServer.registerCard(card, "9876", 30, d.ctx.getString(R.string.pay_success));
        d.keys("DPAD_CENTER");
        d.type(card);
        d.keys("DPAD_DOWN");
        d.type("9876");
        d.keys("DPAD_DOWN", "DPAD_CENTER");
        // the first page of posters shown, as a user sees the screen before pressing on
        d.until(() -> d.activity.usrInfo.isLoginOk() && d.activity.mainKindFragment.contentAdapter.itemCount > 0);
        return d;
    }

    /** Lets the app's handlers run for ms of its clock, with its background threads in real time beside them. */
    public void run(long ms) {
        // Runs in 50 ms steps, so ms is rounded up, e.g. 120 runs three steps. Each step idles the
        // main looper, then sleeps 5 ms so other threads can post.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LoaderSetup.sleep(5);
        }
    }

    /** Runs the app until cond holds, for at most 30 s of real time. */
    public void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            // The message lists what is on screen, to show where the app stopped.
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached; on screen: " + texts());
            run(100);
        }
    }

    /** Presses and releases each key, by KeyEvent name without KEYCODE_ (DPAD_DOWN, MENU, BACK, 1, ...). */
    public void keys(String... names) {
        for (String name : names) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
            // An unknown name gives KEYCODE_UNKNOWN. Failing here keeps a typo from being sent as
            // a silent no-op.
            if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException(name);
            View root = keyed();
            // Only the down event's result decides whether a view took the key.
            boolean taken = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Only the four arrow keys map to a focus direction. Other keys give 0 and never move
            // the focus.
            int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            // When no view used an arrow key, the focus search that the window's root would do is
            // done here.
            if (!taken && dir != 0) {
                View focused = root.findFocus();
                View next = focused == null ? null : focused.focusSearch(dir);
                if (next != null) next.requestFocus(dir);
            }
            run(300);
        }
    }

    /** Types text into the focused field, as the on-screen keyboard does. */
    public void type(String text) {
        ((TextView) keyed().findFocus()).append(text);
        run(100);
    }

    /** The top focusable window out of touch mode, as keys leave it on a box, with the focus its layout then gives. */
    static View keyed() {
        View root = top();
        if (root.isInTouchMode())
            ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "ensureTouchModeLocally", ClassParameter.from(boolean.class, false));
        // With no focus yet, the layout's default focus is used, as the first key would find it.
        if (root.findFocus() == null) root.restoreDefaultFocus();
        return root;
    }

    /** The windows in the order they were added (top last), and their layout parameters. */
    static List<ViewRootImpl> roots() {
        // The window manager's own list, read by reflection, so it changes as windows come and go.
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots");
    }

    static List<WindowManager.LayoutParams> params() {
        // The code pairs index i of this list with index i of roots().
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
    }

    /** The top focusable window's root view. */
    public static View top() {
        List<ViewRootImpl> roots = roots();
        List<WindowManager.LayoutParams> params = params();
        // Searched from the top down, skipping invisible windows and FLAG_NOT_FOCUSABLE ones such
        // as toasts.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).getView();
            if (v != null && v.getVisibility() == View.VISIBLE
                    && (params.get(i).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return v;
        }
        throw new AssertionError("no window");
    }

    /** The texts shown on every window, top window last. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (ViewRootImpl r : roots()) if (r.getView() != null) collect(r.getView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // A view that is not visible hides its whole subtree, so its subtree is not entered.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The text of the focused view on the top window. */
    public static String focusedText() {
        return ((TextView) top().findFocus()).getText().toString();
    }

    /** The text of the last toast, null when none was shown. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        List<String> out = new ArrayList<>();
        collect(t.getView(), out);
        return String.join(" ", out);
    }

    public boolean shows(String text) {
        for (String t : texts()) if (t.contains(text)) return true;
        return false;
    }

    /** Runs r and returns the code it exits the process with, or null when it does not exit. */
    @SuppressWarnings("removal")
    public static Integer exitCode(Runnable r) {
        // A SecurityException carries the status out of r's stack from the point where exit was
        // called. If r catches SecurityException, the exit goes unseen.
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exits are stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            r.run();
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            // The earlier manager comes back even when r throws something else.
            System.setSecurityManager(before);
        }
    }
}
