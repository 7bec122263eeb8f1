/*
 * Drives the whole app under Robolectric through AppDriver. launch(false, …) opens on the
 * disclaimer and launch(true, …) skips it, and its second argument is the stored password, or null
 * for none. keys sends key presses, type sends text, run advances the clock in milliseconds and
 * until waits for a condition. The tests follow startup (countdown, password setup or entry, login
 * and its payment or account dialogs, the update check) and the exit on BACK, reading the
 * activity's fields, AppAdapter settings and the texts on screen.
 */
package com.zalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rendara.utils.Utils;

import com.rendara.utils.AppAdapter;
import com.sotv.cr.vod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rendara.utils.VAL;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.AppDriver;
import app.fragment2.FragmentStack;
import app.vod.VodLoader;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    String s(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void disclaimerCountsDownThenAgreeLeadsToThePassword() throws Exception {
        AppDriver d = AppDriver.launch(false, null);
        // The countdown starts at 3, and the agree button stays hidden until it ends.
        assertTrue(AppDriver.texts().contains("3"));
        assertFalse(d.activity.findViewById(R.id.relief_agree_v).isShown());
        d.run(3000);
        assertTrue(AppDriver.texts().contains("2"));
        d.run(9000);
        assertTrue(d.activity.findViewById(R.id.relief_agree_v).isFocused());
        // Agreeing leads to password setup and stores the relief flag as true.
        d.keys("DPAD_CENTER");
        assertTrue(d.shows(s(R.string.set_ps)));
        assertTrue(AppAdapter.getInstance(d.ctx).getB(s(R.string.relief_flag)));
    }

    @Test
    public void disagreeExits() throws Exception {
        AppDriver d = AppDriver.launch(false, null);
        // left while the counter shows 0 and come back to: the countdown starts again
        d.run(10500);
        assertTrue(AppDriver.texts().contains("0"));
        d.controller.pause().stop();
        d.controller.restart().start().resume();
        d.run(12000);
        // RIGHT moves focus to disagree, and CENTER ends the app with exit code -1.
        assertEquals(Integer.valueOf(-1), AppDriver.exitCode(() -> d.keys("DPAD_RIGHT", "DPAD_CENTER")));
        assertFalse(AppAdapter.getInstance(d.ctx).getB(s(R.string.relief_flag)));
    }

    @Test
    public void passwordIsSetThenAskedFor() throws Exception {
        AppDriver d = AppDriver.launch(true, null);
        d.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        // Submitting with both fields empty gives the empty-password message.
        assertTrue(d.shows(s(R.string.password_not_is_empty)));
        d.keys("DPAD_UP", "DPAD_UP", "1", "2", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(d.shows(s(R.string.please_input_confirm_password)));
        d.keys("DPAD_UP", "1", "3", "DPAD_DOWN", "DPAD_CENTER");
        // "12" then "13" do not match, so the mismatch message appears.
        assertTrue(d.shows(s(R.string.password_error_twice)));
        // DEL and 2 turn the confirmation into "12", which matches and opens the main kind screen.
        d.keys("DPAD_UP", "DEL", "2", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(d.activity.mainKindFragment.isAdded());
        assertEquals("12", AppAdapter.getInstance(d.ctx).getStr(s(R.string.password_key)));

        d = AppDriver.launch(true, "12");
        assertTrue(d.shows(s(R.string.please_input_password)));
        // The wrong password "13" asks for another try, and "12" is then accepted.
        d.keys("1", "3", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(d.shows(s(R.string.input_error_please_again)));
        d.keys("DPAD_UP", "DEL", "2", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(d.activity.mainKindFragment.isAdded());
    }

    @Test
    public void unpaidLoginOffersTheCardWhichPaysOnlyARegisteredCard() throws Exception {
        AppDriver d = AppDriver.launch(true, "1");
        d.keys("1", "DPAD_DOWN", "DPAD_CENTER");
        // The stored account is unpaid, so the login refusal offers payment.
        d.until(() -> d.shows(s(R.string.pay_kind)));
        d.keys("DPAD_CENTER");
        d.type("555");
        // Card 555 with password 1 is not registered, so payment fails and offers another try.
        d.keys("DPAD_DOWN");
        d.type("1");
        d.keys("DPAD_DOWN", "DPAD_CENTER");
        d.until(() -> d.shows(s(R.string.again_input)));
        assertTrue(d.shows(s(R.string.card_pay_err)));
        d.keys("DPAD_DOWN", "DPAD_CENTER");
        assertTrue(AppDriver.top().findViewById(R.id.card_input_submit) != null);

        // From now on StandInServer accepts card 556 with password 2 and replies with the success
        // message.
        StandInServer.registerCard("556", "2", 30, s(R.string.pay_success));
        d.type("556");
        d.keys("DPAD_DOWN");
        d.type("2");
        d.keys("DPAD_DOWN", "DPAD_CENTER");
        d.until(() -> s(R.string.pay_success).equals(AppDriver.toast()));
        d.until(() -> d.activity.usrInfo.isLoginOk());
        // After paying, login succeeds and the right list of the main screen fills.
        d.until(() -> d.activity.mainKindFragment.rightAdapter.itemCount > 0);
    }

    @Test
    public void refusedChangeOfUserOffersTheAccountDialogWhichLogsInAsTheTypedUser() throws Exception {
        AppDriver first = AppDriver.launch(true, "1");
        first.keys("1", "DPAD_DOWN", "DPAD_CENTER");
        first.until(() -> first.shows(s(R.string.pay_kind)));
        // Records the stored account of the first box for typing in later.
        String id = first.activity.usrInfo.getUsrID();
        String ps = first.activity.usrInfo.getUsrPS();
        first.activity.loginMsgDialog.dismiss();

        // another box whose stored account has a wrong password
        AppDriver d = AppDriver.launch(true, "1");
        File conf = new File(Utils.getRootPath(d.ctx), "conf");
        String[] lines = Utils.getFileContentForPath(conf.getPath()).split("\n", -1);
        Utils.saveFileContentForPath(conf.getPath(), id + "\nwrong\n" + lines[2] + "\n" + lines[3] + "\n");
        // Creates the companion file whose name Utils.enF derives from the conf path.
        new File(Utils.getRootPath(d.ctx), "." + Utils.enF(conf.getPath())).createNewFile();
        d.keys("1", "DPAD_DOWN", "DPAD_CENTER");
        d.until(() -> d.shows(s(R.string.change_usr)));
        // The refusal dialog shows the code 10015.
        assertTrue(d.shows("10015"));
        // Cancel logs in again as the stored user, whose refusal shows anew
        d.keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        // Waits until the repeated refusal is on screen and the login has finished.
        d.until(() -> d.shows(s(R.string.change_usr)) && d.activity.exActer.loginFuture == null);
        String log = Utils.getFileContentForPath(new File(d.ctx.getFilesDir(), "login_log_name.log").getPath());
        // The login log records the stored id together with the wrong password.
        assertTrue(log, log.contains("\"client_id\":\"" + id + "\"") && log.contains("\"password\":\"wrong\""));
        d.keys("DPAD_CENTER");
        d.type(id);
        d.keys("DPAD_DOWN");
        d.type(ps);
        d.keys("DPAD_DOWN", "DPAD_CENTER");
        // the typed account is unpaid: its own refusal now offers the card
        d.until(() -> d.shows(s(R.string.pay_kind)));
        // The dialog now shows the typed account's ID.
        assertTrue(d.shows("ID: " + id));
    }

    @Test
    public void otherRefusalShowsTheLoginLog() throws Exception {
        // an account host that is out of service
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", x -> {
            byte[] reply = "{\"code\":10002,\"msg\":\"server busy\"}".getBytes("UTF-8");
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        busy.start();
        try {
            AppDriver d = AppDriver.launch(true, "1");
            // Points the account host at the busy server before login starts.
            AppAdapter.getInstance(d.ctx).saveStr(VAL.HOST_KEY, "http://127.0.0.1:" + busy.getAddress().getPort() + "/api;");
            d.keys("1", "DPAD_DOWN", "DPAD_CENTER");
            d.until(() -> d.shows(s(R.string.show_detail)));
            d.keys("DPAD_CENTER");
            // The login log shown includes the method name and the server's message.
            d.until(() -> d.shows("method=1-1-2"));
            assertTrue(d.shows("server busy"));
        } finally {
            // Stops at once, with no delay.
            busy.stop(0);
        }
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // Announces release 2 for the app's package, so the update dialog opens.
        StandInServer.addRelease("com.sotv.cr.vod", 2);
        try {
            AppDriver d = AppDriver.paid();
            d.until(() -> AppDriver.top().findViewById(R.id.updateDes) != null);
            // Accepts either the update prompt or a non-empty description.
            assertTrue(d.shows(s(R.string.update_or_not)) || ((TextView) AppDriver.top().findViewById(R.id.updateDes)).length() > 0);
        } finally {
            // a new start serves no release
            StandInServer.stop();
        }
    }

    @Test
    public void backOnTheMainScreenReleasesTheApp() throws Exception {
        AppDriver d = AppDriver.paid();
        VodLoader loader = d.activity.exActer;
        // BACK twice on the main screen ends the app with exit code -1.
        assertEquals(Integer.valueOf(-1), AppDriver.exitCode(() -> d.keys("BACK", "BACK")));
        assertNull(loader.executor);
        // Releasing the app clears both the loader's executor and the fragment stack's static
        // instance.
        assertNull(FragmentStack.instance);
    }
}
