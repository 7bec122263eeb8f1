/*
 * Tests the client's server exchanges against a local StandInServer: refused logins and their log,
 * paying with a card, heartbeats that renew the token and report a notice, moving past a dead
 * host, a single update download, and parsers fed replies with null fields. start() builds a
 * VodLoader through LoaderSetup and turns each listener callback into a text event on a blocking
 * queue. next() then takes events in arrival order until one matches a prefix. The server's state
 * outlives a test, so tearDown resets the token lifetime and stops the loader, and tests that pay
 * use a random card number.
 */
package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.collection.ArrayMap;
import org.robolectric.RuntimeEnvironment;

import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.sotv.cr.vod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.LoaderSetup;
import app.dialog.account.LogDetailsDialog;
import app.update.HeartParser;
import app.update.UpdateParser;
import app.update.UpdateResponse;
import app.vod.VodLoader;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LinkClientTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Assigned by start(), and stopped in tearDown.
     */
    VodLoader loader;
    /** What the loader reports, as "act true|…", "pay false|…", "info …|30", "token …". */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    VodLoader start(String apiHost) throws Exception {
        // A null apiHost leaves the host choice to LoaderSetup. The language is fixed to "zh-CN".
        loader = LoaderSetup.loader(ctx, apiHost, "zh-CN");
        loader.addActListener(new OnSimpleActListener() {
            @Override
            public void onAct(boolean b, String resultInfo) {
                events.add("act " + b + "|" + resultInfo);
            }

            @Override
            public void onPay(boolean b, String product) {
                events.add("pay " + b + "|" + product);
            }

            @Override
            public void onUpdate(File apk, String version) {
                events.add("update " + apk.getName());
            }

            @Override
            public void onInfo(String source, long speed) {
                events.add("info " + source + "|" + speed);
            }
        });
        loader.addTokenListener(new OnTokenListener() {
            @Override
            public void onToken(ArrayMap<String, String> tokens) {
                events.add("token " + tokens.get("usertoken"));
            }
        });
        return loader;
    }

    String next(String prefix) throws InterruptedException {
        // Each poll waits up to 30 s, and events that don't match the prefix are dropped. A match
        // that arrived earlier and was skipped is lost, and 30 s of silence fails the test.
        for (String e; (e = events.poll(30, TimeUnit.SECONDS)) != null; ) {
            if (e.startsWith(prefix))
                return e;
        }
        throw new AssertionError("no " + prefix);
    }

    @After
    public void tearDown() {
        // Token seconds are restored to 600, because a changed lifetime on the shared server would
        // leak into the next test.
        StandInServer.setTokenSeconds(600);
        LoaderSetup.stop(loader);
    }

    @Test
    public void refusedLoginsAreLoggedAndReadBack() throws Exception {
        start(null).login(ctx, false);
        String unpaid = next("act ");
        // An unpaid account is refused with code 10016 and left flagged as needing payment.
        assertTrue(unpaid, unpaid.startsWith("act false") && unpaid.contains("10016"));
        assertTrue(loader.usrInfo.isNeedPay());

        // the change-user dialog's id with a wrong password
        loader.usrInfo.setUsrPS("wrong");
        // Logging in again with true and a wrong password gives 10015, and the account is then
        // flagged as needing a password.
        loader.login(ctx, true);
        String refused = next("act ");
        assertTrue(refused, refused.startsWith("act false") && refused.contains("10015"));
        assertTrue(loader.usrInfo.isNeedPS());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogDetailsDialog dialog = new LogDetailsDialog(activity);
        dialog.show();
        // Up to 100 rounds of a 20 ms sleep and a main-looper idle, about two seconds, let the
        // dialog load the log text.
        for (int i = 0; i < 100 && dialog.logTextView.getText().length() == 0; i++) {
            LoaderSetup.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String log = dialog.logTextView.getText().toString();
        // The log opens with the API host and method, and holds both the request's password and
        // the server's code.
        assertTrue(log, log.startsWith("host=" + StandInServer.apiUrl() + "\nmethod=1-1-2\n"));
        assertTrue(log, log.contains("\"password\":\"wrong\"") && log.contains("\"code\":10015"));
    }

    @Test
    public void paidCardLetsTheAccountIn() throws Exception {
        start(null).login(ctx, false);
        assertTrue(next("act ").startsWith("act false"));
        String card = UUID.randomUUID().toString();
        loader.startPay(ctx, card, "1234");
        // An unregistered card is refused.
        assertTrue(next("pay ").startsWith("pay false|"));

        // After registering the card with 30, the same payment succeeds with the pay_success text,
        // and the next login reports that 30 as the expiry.
        StandInServer.registerCard(card, "1234", 30, ctx.getString(R.string.pay_success));
        loader.startPay(ctx, card, "1234");
        assertEquals("pay true|" + ctx.getString(R.string.pay_success), next("pay "));
        loader.login(ctx, false);
        assertTrue(next("act ").startsWith("act true"));
        assertEquals("30", loader.usrInfo.getExpire());
    }

    @Test
    public void heartbeatRenewsTokenAndReportsNewNotice() throws Exception {
        // a token of 123 s gives a heartbeat every 3 s
        StandInServer.setTokenSeconds(123);
        start(null).login(ctx, false);
        next("act ");
        String card = UUID.randomUUID().toString();
        StandInServer.registerCard(card, "1", 1, ctx.getString(R.string.pay_success));
        loader.startPay(ctx, card, "1");
        next("pay true");
        loader.login(ctx, false);
        assertTrue(next("act ").startsWith("act true"));
        // The first token sent after the paid login.
        String first = next("token ");

        StandInServer.setNotice("系统维护", 60);
        // A notice set on the server reaches the loader through a heartbeat as an info event
        // carrying its text and 60.
        assertEquals("info 系统维护|60", next("info 系统维护"));
        // A later heartbeat hands out a different token.
        assertNotEquals(first, next("token "));
    }

    @Test
    public void loginMovesOnFromADeadHost() throws Exception {
        int dead;
        // Port 0 gets a free port, and closing the socket before use leaves nothing listening
        // there.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        String deadHost = "http://127.0.0.1:" + dead + "/api";
        start(deadHost).login(ctx, false);
        // five empty answers, 3 s apart, then the next host: the fixed API URL, reached through the proxy
        assertTrue(next("act ").contains("10016"));
        // After failing on the dead host, the loader's current API host is LoaderSetup.API_URL.
        assertEquals(LoaderSetup.API_URL, HostUtil.Ins().getCurApiHost());
    }

    @Test
    public void anUpdateIsDownloadedAndOfferedOnce() throws Exception {
        start(null);
        String pkg = ctx.getPackageName();
        StandInServer.addRelease(pkg, 2);
        UpdateApp app = new UpdateApp();
        app.setPackageName(pkg);
        app.setVersion(2);
        app.setUrl(StandInServer.url() + "/apk/" + pkg + "-2.apk");
        // as heartbeats that carry the upgrade call it, during the download and after it
        loader.downloadApp(ctx, app);
        // A second call during the download still gives only one update event, named after the
        // apk.
        loader.downloadApp(ctx, app);
        assertEquals("update " + pkg + "-2.apk", next("update "));
        loader.downloadApp(ctx, app);
        // A third call after the download gives no event within 2 s.
        assertNull(events.poll(2, TimeUnit.SECONDS));
    }

    /** Runs a parse on a thread of its own and fails when the parse does not come to its end. */
    static void ends(Runnable parse) throws InterruptedException {
        Thread t = new Thread(parse);
        // A daemon thread left stuck in a parse cannot keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
        t.join(10000);
        assertFalse("the parse does not end", t.isAlive());
    }

    @Test
    public void repliesWithNullOrUnreadFieldsAreParsedToTheirEnd() throws Exception {
        LoaderSetup.reset(ctx, null, null);
        // a heartbeat with a null msg, a server object, a null notice and a plain img last in app
        HeartParser heart = new HeartParser(ctx);
        ends(() -> heart.parse("{\"code\":0,\"msg\":null,\"data\":{\"server\":{\"api\":\"/api\"},"
                + "\"app\":{\"notice\":null,\"img\":\"/a.png\"},\"client\":{\"token\":\"tok\"}}}"));
        // The parse runs through the null msg and notice and still stores the code and the client
        // token.
        assertEquals(0, heart.code);
        assertEquals("tok", UsrInfo.Ins().getUsrTOKEN());

        UpdateParser login = new UpdateParser(ctx);
        // A reply whose data is null still gives its code.
        ends(() -> login.parse("{\"code\":10015,\"msg\":null,\"data\":null}"));
        assertEquals(10015, login.getCode());

        // a box reply with no api host, then with one that has no path; fewer tips than packages
        AppAdapter prefs = AppAdapter.getInstance(ctx);
        prefs.saveObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE", new String[]{"other.app-0"});
        prefs.saveObj("KEY_EX_NEED_CHECK_UPDATE_TIPS", new String[]{"tip"});
        String reply = "{\"code\":0,\"data\":{\"server\":{\"host\":[{\"url\":\"http://data.example\"}]},"
                + "\"app\":{\"upgrade\":[{\"packagename\":\"other.app\",\"version\":\"5\",\"url\":\"/o.apk\"}]}}}";
        UpdateResponse box = new UpdateResponse(ctx);
        box.parseResponse(reply);
        // The data host is taken from the server's host list.
        assertEquals(Arrays.asList("http://data.example"), HostUtil.Ins().getDataHosts());
        assertEquals("other.app", box.getUpgradeApps().get(0).getPackageName());
        HostUtil.Ins().addApiHost("api.example");
        // Parsing the same reply again, after an API host has been added, still gives one upgrade
        // entry, not two.
        box.parseResponse(reply);
        assertEquals(1, box.getUpgradeApps().size());
    }
}
