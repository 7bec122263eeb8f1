package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.data.db.cls.DBMgr;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.sotv.cr.vod.R;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.fragment2.FragmentStack;
import app.vod.VodLoader;
import stub.server.StandInServer;

/** Starts the stand-in server, points the app's settings at it and sets the loader up as MainActivity does. */
public final class LoaderSetup {
    public static final String API_URL = "http://api.vod.example/api/YOUR_API_ID";

    /** A fresh loader for a device of its own, on HOST_KEY = apiHost (null: the stand-in's), in the given app language. */
    public static VodLoader loader(Context ctx, String apiHost, String language) throws Exception {
        reset(ctx, apiHost, language);
        // reset has dropped the earlier instance, so this is a new loader.
        VodLoader loader = VodLoader.getInstance();
        loader.extraHosts = API_URL;
        loader.dev.setDevType(VAL.TYPE_DEV_DEALER);
        loader.dev.setAppID("YOUR_APP_ID");
        loader.dev.setContentTag("vod");
        loader.usrInfo.setConfName("conf");
        loader.initialized = true;
        return loader;
    }

    /** Singletons dropped, settings on the stand-in (language null: the system's) and a device id of its own. */
    public static void reset(Context ctx, String apiHost, String language) throws Exception {
        StandInServer.start();
        StandInServer.proxy();
        if (apiHost == null) apiHost = StandInServer.apiUrl();
        // the singletons outlive a test's application
        if (DBMgr.ins != null) DBMgr.ins.release();
        // The old loader's tasks and threads are stopped first, so they cannot post into the next
        // test.
        if (VodLoader.instance != null) stop(VodLoader.instance);
        VodLoader.instance = null;
        HostUtil.ins = null;
        UsrInfo.ins = null;
        Dev.ins = null;
        FragmentStack.instance = null;
        AppAdapter.appAdapter = null;
        AppAdapter prefs = AppAdapter.getInstance(ctx);
        // Stored with a trailing ';'.
        prefs.saveStr(VAL.HOST_KEY, apiHost + ";");
        if (language != null) prefs.saveStr(ctx.getString(R.string.app_language), language);
        // a device id of its own, as a conf file left by an earlier run gives
        Random r = new Random();
        // Fixed 02:00 prefix and four random bytes, e.g. 02:00:1a:2b:3c:4d, so each reset gives a
        // different id.
        String mac = String.format("02:00:%02x:%02x:%02x:%02x", r.nextInt(256), r.nextInt(256), r.nextInt(256), r.nextInt(256));
        File conf = new File(Utils.getRootPath(ctx), "conf");
        // The address goes on the third and fourth lines, after two empty ones.
        Utils.saveFileContentForPath(conf.getPath(), "\n\n" + mac + "\n" + mac + "\n");
        // The marker file sits beside the conf file, named by Utils.enF of its path.
        new File(Utils.getRootPath(ctx), "." + Utils.enF(conf.getPath())).createNewFile();
    }

    public static void stop(VodLoader loader) {
        if (loader == null) return;
        loader.inBackground = true;
        loader.stopTasks();
        // shutdownNow interrupts running tasks instead of waiting for them.
        if (loader.executor != null) loader.executor.shutdownNow();
    }

    /** A screen's handler: keeps what the loader sends. */
    public static class Inbox extends Handler {
        /**
         * CopyOnWriteArrayList lets await iterate and remove while handleMessage adds.
         */
        public final List<Message> messages = new CopyOnWriteArrayList<>();

        public Inbox() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the Message once handleMessage returns.
            messages.add(Message.obtain(msg));
        }

        /** The next message `what`, waiting up to 30 s for the loader's threads. */
        public Message await(int what) {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                // Idling the main looper delivers the posted messages, and the sleep below gives
                // the loader's threads time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                for (Message m : messages) {
                    if (m.what == what) {
                        // Only the first match is taken. Later messages with the same what stay
                        // for the next call.
                        messages.remove(m);
                        return m;
                    }
                }
                sleep(20);
            }
            throw new AssertionError("no message " + what);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the run instead of being lost.
            throw new AssertionError(e);
        }
    }
}
