/*
 * Runs the app's account session against a list of API hosts on a pool of ten threads. A login
 * task sends signed JSON requests and, once logged in, keeps a heartbeat loop going, while pay,
 * APK download and log-reading tasks run beside it. Callers register listeners in three lists, and
 * tasks report by looping up to the matching count field, so each list and its count must change
 * together through the add and del methods. Login and pay each keep one task and one future, and
 * starting a new one cancels and clears the old. Download futures are stored per package name, so
 * an update offered again while its download still runs does not start a second download.
 */
package app.link;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;

import app.dialog.account.LogDetailsDialog;
import app.dialog.account.TextUpdater;
import app.dialog.base.BaseDialog;
import app.update.ApiResponse;
import app.update.HeartParser;
import app.update.UpdateParser;
import app.update.UpdateResponse;

import androidx.collection.ArrayMap;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LinkClient {
    /**
     * Tasks read each list by index up to its count field, not size(), so entries may only be
     * added or removed through the add and del methods that keep list and count in step.
     */
    public List<OnActListener> actListeners;
    public List<OnSpeedListener> speedListeners;
    public List<OnTokenListener> tokenListeners;

    public int actCount;
    public int speedCount;
    public int tokenCount;

    /**
     * At most one pay task is live; startPay cancels and clears this pair before storing a new
     * one.
     */
    public PayTask payTask;
    public Future<?> payFuture;

    /**
     * Cleared and cancelled together by stopTasks, which also ends a running LoginTask's loop by
     * clearing its startAPP flag.
     */
    public LoginTask loginTask;
    public Future<?> loginFuture;

    /**
     * The login loop checks this at the start of each pass; when it is true the loop stops the
     * login task and exits.
     */
    public boolean inBackground;
    /**
     * One fixed pool of ten threads serves everything here: a long-running login heartbeat, a pay
     * task, each download and any submitTask work.
     */
    public ExecutorService executor;

    public UsrInfo usrInfo;
    public HostUtil hostUtil;
    public Future<?> pendingFuture;
    /**
     * Keyed by package name; downloadApp reads the stored future to decide whether a new download
     * may start.
     */
    public ArrayMap<String, Future<DownloadTask>> downloadFutures;

    public Dev dev;
    /**
     * Semicolon-separated hosts, added to the API hosts on each login run; null or empty adds
     * none.
     */
    public String extraHosts;

    /**
     * Must be true before login is called, or login throws.
     */
    public boolean initialized;

    public LinkClient() {
        this.downloadFutures = new ArrayMap<>();
        this.inBackground = false;
        this.usrInfo = UsrInfo.Ins();
        this.hostUtil = HostUtil.Ins();
        this.dev = Dev.Ins();
        this.actListeners = new ArrayList<>();
        this.tokenListeners = new ArrayList<>();
        this.speedListeners = new ArrayList<>();
        this.executor = Executors.newFixedThreadPool(10);
    }

    /**
     * Nulls and duplicates are ignored, so a listener added twice is still called once per event
     * and actCount stays equal to the list size.
     */
    public void addActListener(OnActListener listener) {
        if (listener != null && actListeners != null && actListeners.indexOf(listener) < 0) {
            actListeners.add(listener);
            actCount++;
        }
    }

    public void addSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null && speedListeners.indexOf(listener) < 0) {
            speedListeners.add(listener);
            speedCount++;
        }
    }

    /**
     * A listener added while both an ID and a token are stored gets those headers at once, before
     * it joins the list. With either one empty, its first headers come only from a later
     * heartbeat.
     */
    public void addTokenListener(OnTokenListener listener) {
        if (listener != null && tokenListeners != null && tokenListeners.indexOf(listener) < 0) {
            String usrID = usrInfo.getUsrID();
            String usrTOKEN = usrInfo.getUsrTOKEN();
            if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrTOKEN)) {
                ArrayMap<String, String> tokenHeads = new ArrayMap<>();
                tokenHeads.put(VAL.HEADER_KEYS[0], usrInfo.getUsrID());
                tokenHeads.put(VAL.HEADER_KEYS[1], usrInfo.getUsrTOKEN());
                listener.onToken(tokenHeads);
            }
            tokenListeners.add(listener);
            tokenCount++;
        }
    }

    /**
     * Removing a null or absent listener changes nothing, so the count never falls below the list
     * size.
     */
    public void delActListener(OnActListener listener) {
        if (listener != null && actListeners != null && actListeners.indexOf(listener) >= 0) {
            actListeners.remove(listener);
            actCount--;
        }
    }

    public void delSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null && speedListeners.indexOf(listener) >= 0) {
            speedListeners.remove(listener);
            speedCount--;
        }
    }

    public void delTokenListener(OnTokenListener listener) {
        if (listener != null && tokenListeners != null && tokenListeners.indexOf(listener) >= 0) {
            tokenListeners.remove(listener);
            tokenCount--;
        }
    }

    /**
     * Starts a download only when none is stored for the package, or when the last one has
     * finished without offering its file. With no map entry, future is null, the isDone call
     * throws into the empty catch and task stays null; the null test below then submits a new
     * task. A running download also leaves task null, so it is left alone. Example: a finished
     * task with offered false makes the test true and a fresh task replaces it.
     */
    public void downloadApp(Context context, UpdateApp updateApp) {
        String packageName = updateApp.getPackageName();
        Future<DownloadTask> future = downloadFutures.get(packageName);
        DownloadTask task = null;
        try {
            // a running download goes on, and one that has offered its file is not run again
            if (future.isDone()) task = future.get();
        } catch (Exception e) {
        }
        if (future == null || task != null && !task.offered) {
            task = new DownloadTask(updateApp, context, this);
            // submit(task, task) makes the future return the task itself, so its offered flag can
            // be read once it is done.
            downloadFutures.put(packageName, executor.submit(task, task));
        }
    }

    /**
     * Cancelling interrupts a running pay request, and clear drops its context, owner and card
     * data, so only the newest card attempt reports back.
     */
    public void startPay(Context context, String cardNum, String cardPW) {
        if (payFuture != null) {
            payFuture.cancel(true);
            payFuture = null;
        }
        if (payTask != null) {
            payTask.clear();
            payTask = null;
        }
        payTask = new PayTask(this, context, cardNum, cardPW);
        payFuture = executor.submit(payTask);
    }

    public static String toJsonWithMethod(LinkClient client, String method, REGCls reg) {
        String jsonStr = null;
        int devType = Dev.Ins().getDevType();
        // these two device types always use the 2.0 request format
        if (devType != VAL.TYPE_DEV_GLOBAL && devType != VAL.TYPE_DEV_GLOBAL_119) {
            GsonBuilder gb;
            switch (method) {
                case "1-1-2":
                    if (TextUtils.isEmpty(client.usrInfo.getUsrID()) || TextUtils.isEmpty(client.usrInfo.getUsrPS())) {
                        gb = new GsonBuilder().setVersion(1.1d);
                    } else {
                        gb = new GsonBuilder().setVersion(1.2d);
                    }
                    break;
                case "1-1-3":
                    gb = new GsonBuilder().setVersion(1.3d);
                    break;
                case "1-1-6":
                    gb = new GsonBuilder().setVersion(1.4d);
                    break;
                case "1-1-13":
                    gb = new GsonBuilder().setVersion(1.5d);
                    break;
                default:
                    gb = new GsonBuilder().setVersion(1.3d);
                    break;
            }
            jsonStr = gb.create().toJson(reg);
        } else {
            GsonBuilder gb = new GsonBuilder().setVersion(2.0d);
            jsonStr = gb.create().toJson(reg);
        }
        return jsonStr;
    }

    /**
     * login calls this before starting a new task, and LoginTask.run calls it when it ends or goes
     * to the background. clear sets the task's startAPP to false, which ends its loop at the next
     * check, and cancel(true) interrupts a thread that is sleeping or blocked. Afterwards the
     * running task's owner is null, so the loop must not touch owner again.
     */
    public final void stopTasks() {
        if (loginTask != null) {
            loginTask.clear();
            loginTask = null;
        }
        if (loginFuture != null) {
            loginFuture.cancel(true);
            loginFuture = null;
        }
    }

    /**
     * Returns true only when the user is already logged in and a login task or future still
     * exists. Otherwise it stops any old task, starts a new one and returns false, and the outcome
     * arrives later through the act listeners.
     */
    public boolean login(Context context, boolean newUser) {

        if (!initialized) {
            throw new IllegalArgumentException("must first call init method");
        }

        if (usrInfo.isLoginOk() && (loginFuture != null || loginTask != null)) {
            return true;
        } else {
            stopTasks();
            loginTask = new LoginTask(this, context, newUser);
            loginFuture = executor.submit(loginTask);
        }

        return false;
    }

    /**
     * A null runnable gets a null future instead of going to the pool.
     */
    public Future<?> submitTask(Runnable runnable) {
        return runnable == null ? null : executor.submit(runnable);
    }

    public static String getLogTag() {
        return "a";
    }

    /**
     * Sends one card payment request with method 1-1-6 and reports the result to every act
     * listener.
     */
    public static class PayTask implements Runnable {

        public Context context;
        public String cardSn;
        public String cardPwd;
        public LinkClient owner;

        public PayTask(LinkClient owner, Context context, String cardSn, String cardPwd) {
            this.context = context;
            this.cardSn = cardSn;
            this.cardPwd = cardPwd;
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                REGCls reg = new REGCls();
                Params params = new Params();

                params.setClient_id(owner.usrInfo.getUsrID());
                params.setPassword(owner.usrInfo.getUsrPS());
                params.setSn(owner.usrInfo.getUsrSN());
                params.setToken(owner.usrInfo.getUsrTOKEN());
                params.setCard_sn(cardSn);
                params.setCard_pwd(cardPwd);
                params.setDevice_id(owner.usrInfo.getUsrMAC());
                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());

                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(owner.dev.getAppID());
                system.setVersion("V1");

                reg.setMethod("1-1-6");
                reg.setSystem(system);
                reg.setParams(params);

                // genS returns the signature at index 0 and its time at index 1; both are set on
                // the system block before serializing, so they go into the JSON.
                String[] is = CYUtil.genS("1-1-6");
                reg.getSystem().setTime(is[1]);
                reg.getSystem().setSign(is[0]);

                String jsonStr = toJsonWithMethod(owner, "1-1-6", reg);
                MLog.d(getLogTag(), String.format("PayTask regJson -> %s", jsonStr));

                String host = owner.hostUtil.getCurApiHost();
                String valStr = OKHttpUtils.getIns().getJsonUrlStr(host, jsonStr);
                MLog.d(getLogTag(), String.format("PayTask valStr -> %s", valStr));

                ApiResponse response = new ApiResponse();
                response.parseResponse(valStr);

                // Success depends only on the reply message matching the localized pay_success
                // text; any other message, or an empty one, counts as failure.
                String ok = context.getString(R.string.pay_success);
                boolean success = true;
                String msg = ok;

                if (TextUtils.isEmpty(response.message) || !response.message.equals(ok)) {
                    success = false;
                    // On failure, listeners get the host, the request JSON and the raw reply
                    // joined by newlines instead of a short message.
                    msg = String.format("%s\n%s\n%s", host, jsonStr, valStr);
                }

                for (int i = 0; i < owner.actCount; i++) {
                    OnActListener actListener = owner.actListeners.get(i);
                    if (actListener != null) {
                        actListener.onPay(success, msg);
                    }
                }

                response.message = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after an exception too, so the card data is dropped once the attempt ends.
                clear();
            }
        }

        public void clear() {
            this.context = null;
            this.owner = null;
            this.cardPwd = null;
            this.cardSn = null;
        }
    }

    /**
     * Downloads one update APK into the app's root folder, or reuses a copy already there, and
     * hands the file to act listeners. downloadApp reads the offered flag to decide whether this
     * package needs another attempt.
     */
    public static class DownloadTask implements Runnable {

        public UpdateApp app;
        public Context context;
        public LinkClient owner;
        public boolean active;
        /**
         * Set just before listeners get the file; stays false when the download or the package
         * check fails.
         */
        public boolean offered;

        public DownloadTask(UpdateApp app, Context context, LinkClient owner) {
            this.app = app;
            this.context = context;
            this.owner = owner;
            this.active = true;
        }

        @Override
        public void run() {

            FileOutputStream fos = null;
            InputStream is = null;
            ResponseBody rb = null;

            try {
                MLog.d(getLogTag(), String.format("DownloadUpdateTask %s", app));

                String url = app.getUrl();

                // A relative URL gets the current data host in front, and a slash is added only if
                // the path lacks one. Example: with host H, both apk/a.apk and /apk/a.apk become
                // H/apk/a.apk.
                if (!url.startsWith("http")) {
                    url = String.format(url.startsWith("/") ? "%s%s" : "%s/%s", HostUtil.Ins().getCurDataHost(), url);
                }

                MLog.d(getLogTag(), String.format("DownloadUpdateTask url %s", url));

                // The name keeps the last slash and loses all whitespace, so a URL ending in /my
                // app.apk gives /myapp.apk. The next run looks for its cached copy under the same
                // name.
                String fileName = url.substring(url.lastIndexOf("/")).replaceAll("\\s", "");

                String rootPath = Utils.getRootPath(context);
                String filePath = new StringBuffer().append(rootPath).append(File.separator).append(fileName).toString();
                File file = new File(filePath);

                long contentLength = 0L;

                // a failed download still goes on to the package check below
                try {
                    if (file.exists()) {
                        MLog.d(getLogTag(), "DownloadUpdateTask " + app);
                        // A file already on disk is reused when it parses as a package whose
                        // versionCode is at least the server's version. A file that does not parse
                        // counts as version 0 and is deleted. Example: disk 12 and server 12
                        // reuses it; disk 11 and server 12 deletes it and downloads again.
                        PackageInfo diskPI = Utils.getDiskApkPackageInfo(context, filePath);
                        int diskVersion = diskPI == null ? 0 : diskPI.versionCode;
                        boolean fileOk = !(diskPI == null || diskVersion < app.getVersion());
                        MLog.d(getLogTag(), String.format("DownloadUpdateTask disk version=%d server version=%d", diskVersion, app.getVersion()));
                        if (fileOk) {
                            offered = true;
                            for (int i = 0; i < owner.actCount; i++) {
                                OnActListener actListener = owner.actListeners.get(i);
                                if (actListener != null) {
                                    actListener.onUpdate(file, app.getTips());
                                }
                            }
                            // The early return still runs the finally block, which finds no open
                            // streams and clears the task.
                            return;
                        } else {
                            file.delete();
                        }
                    }

                    byte[] buffer = new byte[500 * 1024];

                    // Repeats the request with no pause until a body comes back; the loop ends
                    // only with a body or with an exception from pUrl.
                    do {
                        rb = OKHttpUtils.getIns().pUrl(url).body();
                    } while (rb == null);

                    is = rb.byteStream();
                    fos = new FileOutputStream(file);
                    contentLength = rb.contentLength();
                    int len;
                    // read returns -1 at the end of the stream; a read of 0 also ends the copy.
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MLog.d(getLogTag(), "DownloadUpdateTask over");

                // This check runs even when the copy above failed, so a missing or partly written
                // file is caught here.
                boolean ret = Utils.checkApkFOK(context, filePath);
                // a reply without Content-Length gives -1
                if (ret && file.exists() && (contentLength < 0 || file.length() == contentLength)) {
                    offered = true;
                    // Unlike the reuse path, the return sits inside the loop here, so only the
                    // first non-null listener receives the new file.
                    for (int j = 0; j < owner.actCount; j++) {
                        OnActListener actListener = owner.actListeners.get(j);
                        if (actListener != null) {
                            actListener.onUpdate(file, app.getTips());
                            return;
                        }
                    }
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each close has its own catch, so a null or failing stream neither stops the
                // other closes nor keeps clear from running.
                try {
                    fos.close();
                } catch (Exception e) {
                }
                try {
                    is.close();
                } catch (Exception e) {
                }
                try {
                    rb.close();
                } catch (Exception e) {
                }
                clear();
            }
        }

        public void clear() {
            this.context = null;
            this.active = false;
            this.app = null;
            this.owner = null;
        }
    }

    /**
     * Runs the login flow and, after a good login, keeps a heartbeat loop alive on its pool thread
     * until it is stopped, sent to the background or ended by its own flow.
     */
    public static class LoginTask implements Runnable {

        public Context context;
        public boolean newUser;
        /**
         * Stays true until clear runs; the loop checks it at the end of each pass, so stopTasks
         * ends the loop after the current step.
         */
        public boolean startAPP;
        public LinkClient owner;

        public LoginTask(LinkClient owner, Context context, boolean newUser) {
            this.owner = owner;
            this.startAPP = true;
            this.newUser = newUser;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                String classTag = getLogTag();

                Dev dev = Dev.Ins();
                dev.checkHardware(context);

                // Hosts from AppAdapter are added with their list index, then each extra host is
                // added without one.
                List<String> apiHost = AppAdapter.getInstance(context).getHost();
                HostUtil hostUtil = HostUtil.Ins();

                int size = apiHost.size();
                for (int i = 0; i < size; i++) {
                    hostUtil.addApiHost(i, apiHost.get(i));
                }

                if (!TextUtils.isEmpty(owner.extraHosts)) {
                    String[] hosts = owner.extraHosts.split(";");
                    for (String str : hosts) {
                        hostUtil.addApiHost(str);
                    }
                }

                // A returning user is reloaded from storage; with newUser true, the user info the
                // caller left in memory is sent as it is.
                if (!newUser) {
                    owner.usrInfo.reset();
                    owner.usrInfo.readUserInfo(context);
                }

                // The request objects are built once and reused on every pass; the fields that
                // change per pass are set again inside the loop.
                Params params = new Params();
                params.setDevice_id(owner.usrInfo.getUsrMAC());
                params.setSn(owner.usrInfo.getUsrSN());
                params.setClient_id(owner.usrInfo.getUsrID());
                params.setPassword(owner.usrInfo.getUsrPS());
                params.setVersion(Dev.Ins().getVerCode());
                params.setHardware(Dev.Ins().getHardware());

                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(owner.dev.getAppID());
                system.setVersion("V1");

                REGCls reg = new REGCls();
                reg.setSystem(system);
                reg.setParams(params);

                int devType = owner.dev.getDevType();
                // this device type is logged in locally with its package name
                if (devType == VAL.TYPE_DEV_NO_LOGIN) {
                    String sn = context.getPackageName();
                    // All four credentials are set to the package name and login is marked ok
                    // without sending any request.
                    owner.usrInfo.setLoginOk(true);
                    owner.usrInfo.setUsrSN(sn);
                    owner.usrInfo.setUsrTOKEN(sn);
                    owner.usrInfo.setUsrPS(sn);
                    owner.usrInfo.setUsrID(sn);

                    for (int i = 0; i < owner.actCount; i++) {
                        OnActListener actListener = owner.actListeners.get(i);
                        if (actListener != null) {
                            actListener.onAct(owner.usrInfo.isLoginOk(), null);
                        }
                    }

                    // Nothing follows in run, so this only drops the stored task and future before
                    // run ends.
                    owner.stopTasks();
                } else {
                    // GLOBAL_119 devices send a single 1-1-9 request; all others start with 1-1-2
                    // and move to 1-1-3 heartbeats once logged in.
                    String initMethod = devType == VAL.TYPE_DEV_GLOBAL_119 ? "1-1-9" : "1-1-2";
                    ArrayMap<String, String> tokenHeaders = new ArrayMap<>();
                    // One HeartParser lives for the whole loop, so its updated flags and values
                    // carry over from one heartbeat to the next.
                    HeartParser heartParser = new HeartParser(context);
                    String method = initMethod;

                    // tryCount only feeds the log. initErrCount counts empty replies in a row and
                    // goes back to zero after any handled reply or when it reaches the limit.
                    int tryCount = 0;
                    int initErrCount = 0;

                    while (true) {
                        // Checked before each request, so moving to the background stops the loop
                        // before its next send.
                        if (owner.inBackground) {
                            MLog.e(classTag, "app switch background, stop thread");
                            owner.stopTasks();
                            break;
                        }

                        tryCount++;
                        MLog.d(classTag, String.format("retryCountHeadet=%d", tryCount));

                        // Each send gets a fresh signature, time and nonce, and the ID, password
                        // and token are read again because the last reply may have changed them.
                        String[] is = CYUtil.genS(method);

                        params.setClient_id(owner.usrInfo.getUsrID());
                        params.setPassword(owner.usrInfo.getUsrPS());

                        system.setTime(is[1]);
                        system.setSign(is[0]);
                        system.setNonce(Utils.genNonceStr());

                        params.setToken(owner.usrInfo.getUsrTOKEN());
                        reg.setMethod(method);

                        String jsonStr = toJsonWithMethod(owner, method, reg);

                        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonStr);

                        String des = String.format("host=%s\nmethod=%s\njsonStr=%s\nvalStr=%s", HostUtil.Ins().getCurApiHost(), method, jsonStr, valStr);
                        MLog.d(classTag, des);

                        if (TextUtils.isEmpty(valStr)) {
                            // after five empty answers: next host for login, fresh login for heartbeat
                            initErrCount++;
                            // Example: with a limit of five, the fifth empty reply in a row to
                            // 1-1-2 or 1-1-9 moves to the next API host, while the fifth one to
                            // 1-1-3 marks login lost and goes back to the first method; the
                            // counter then starts again.
                            if (initErrCount == VAL.NETWORK_RETRY_TOTAL) {
                                if (method.equals("1-1-2") || method.equals("1-1-9")) {
                                    owner.hostUtil.switchNextApiHost();
                                } else if (method.equals("1-1-3")) {
                                    owner.usrInfo.setLoginOk(false);
                                    method = initMethod;
                                }
                                initErrCount = 0;
                            }
                            MLog.e(classTag, "server data empty, sleep");
                            Thread.sleep(VAL.NETWORK_RETRY_TIMEOUT);
                        } else if (method.equals("1-1-2")) {
                            // A new parser is made for each 1-1-2 reply.
                            UpdateParser updateParser = new UpdateParser(context);
                            updateParser.parse(valStr);

                            boolean hasNextHost = false;

                            // The reply is handled once per listener. With no listeners, no onAct
                            // is sent, no download starts and hasNextHost stays false.
                            for (int i = 0; i < owner.actCount; i++) {
                                OnActListener actListener = owner.actListeners.get(i);
                                String msg = updateParser.getMessage();
                                // An empty message with a 503 page in the reply is reported as
                                // 503. Otherwise, if another API host remains, the loop stops at
                                // once so that host can be tried. Example: with three hosts and
                                // current index 0, 0 + 1 < 3, so the next host is tried; at index
                                // 2 the empty message is reported as it is.
                                if (TextUtils.isEmpty(msg)) {
                                    if (valStr.contains(context.getResources().getString(R.string.err_503))) {
                                        msg = "503";
                                    } else {
                                        hasNextHost = hostUtil.getCurApiHostIndex() + 1 < hostUtil.getApiHostNum();
                                        if (hasNextHost) {
                                            break;
                                        }
                                    }
                                }

                                if (newUser && !owner.usrInfo.isLoginOk()) {
                                    // the stored user comes back; what the reply asked for stays
                                    boolean needPS = owner.usrInfo.isNeedPS(), needPay = owner.usrInfo.isNeedPay();
                                    owner.usrInfo.reset();
                                    owner.usrInfo.readUserInfo(context);
                                    owner.usrInfo.setNeedPS(needPS);
                                    owner.usrInfo.setNeedPay(needPay);
                                }

                                owner.usrInfo.setMsgStr(msg);
                                // The tips text carries the user ID, serial, reply code, message,
                                // MAC and hardware.
                                actListener.onAct(owner.usrInfo.isLoginOk(), context.getString(R.string.no_act_tips, owner.usrInfo.getUsrID(), owner.usrInfo.getUsrSN(), updateParser.getCode(), msg, owner.usrInfo.getUsrMAC(), Dev.Ins().getHardware()));

                                List<UpdateApp> updateApps = updateParser.getUpdateApps();
                                int appCount = updateApps == null ? 0 : updateApps.size();
                                for (int j = 0; j < appCount; j++) {
                                    UpdateApp app = updateApps.get(j);
                                    // downloadApp skips a package whose download is still running,
                                    // so the same list seen by several listeners starts each
                                    // download only once while it runs.
                                    owner.downloadApp(context, app);
                                }
                            }

                            updateParser.reset();

                            // After a host switch, the next pass sends 1-1-2 again with a fresh
                            // error count.
                            if (hasNextHost) {
                                MLog.d(classTag, "switch host ,login again");
                                hostUtil.switchNextApiHost();
                                initErrCount = 0;
                            } else {
                                // A failed login writes the request and reply to the login log,
                                // which LogReadTask reads later.
                                if (!owner.usrInfo.isLoginOk()) {
                                    FileLog fl = new FileLog(context, VAL.LOGIN_LOG_NAME, VAL.WRITE_MODE);
                                    fl.writeLog(des);
                                    fl.release();
                                }

                                // A good login is saved and the loop moves on to heartbeats;
                                // otherwise the task stops itself and run returns, so a failed
                                // login is not retried here.
                                if (initMethod.equals("1-1-2") && owner.usrInfo.isLoginOk()) {
                                    owner.usrInfo.writeUserInfo(context);
                                    method = "1-1-3";
                                    initErrCount = 0;
                                } else {
                                    owner.stopTasks();
                                    return;
                                }
                            }
                        } else if (method.equals("1-1-3")) {
                            heartParser.parse(valStr);
                            // Listeners and token holders are called only while login is ok.
                            if (owner.usrInfo.isLoginOk()) {
                                tokenHeaders.put(VAL.HEADER_KEYS[0], owner.usrInfo.getUsrID());
                                tokenHeaders.put(VAL.HEADER_KEYS[1], owner.usrInfo.getUsrTOKEN());
                                for (int i = 0; i < owner.actCount; i++) {
                                    OnActListener actListener = owner.actListeners.get(i);
                                    if (actListener != null) {
                                        // The first listener that sees a flag clears it, so later
                                        // listeners in the list do not get the same images or
                                        // notice.
                                        if (heartParser.isImgUpdated()) {
                                            MLog.d(classTag, "img have update");
                                            heartParser.clearImgUpdated();
                                            actListener.onImg(heartParser.getUrls());
                                        }
                                        if (heartParser.isNoticeUpdated()) {
                                            MLog.d(classTag, "notice have update");
                                            heartParser.clearNoticeUpdated();
                                            actListener.onInfo(heartParser.getNotice(), heartParser.getNoticeTime());
                                        }
                                        List<UpdateApp> updateApps = heartParser.getUpdateApps();
                                        int appCount = updateApps.size();
                                        for (int j = 0; j < appCount; j++) {
                                            owner.downloadApp(context, updateApps.get(j));
                                        }
                                    }
                                }
                                // Every heartbeat with login ok sends the current ID and token
                                // headers to each token listener.
                                for (int i = 0; i < owner.tokenCount; i++) {
                                    OnTokenListener tokenListener = owner.tokenListeners.get(i);
                                    if (tokenListener != null) {
                                        tokenListener.onToken(tokenHeaders);
                                    }
                                }
                            }
                            // A restart goes back to 1-1-2 on the next pass with no sleep;
                            // otherwise the loop waits the duration the heartbeat parser gives.
                            if (heartParser.isRestart()) {
                                method = "1-1-2";
                            } else {
                                Thread.sleep(heartParser.getDuration());
                            }
                            initErrCount = 0;
                        } else if (method.equals("1-1-9")) {
                            // 1-1-9 runs once: its reply goes to each listener, then stopTasks
                            // clears this task and the startAPP check ends the loop.
                            UpdateResponse boxParser = new UpdateResponse(context);
                            boxParser.parseResponse(valStr);
                            for (int i = 0; i < owner.actCount; i++) {
                                OnActListener actListener = owner.actListeners.get(i);
                                String msg = boxParser.getMessage();
                                if (TextUtils.isEmpty(msg) && valStr.contains(context.getResources().getString(R.string.err_503))) {
                                    msg = "503";
                                }
                                // Here the ID slot is empty and the MAC fills the serial slot of
                                // the tips text.
                                actListener.onAct(owner.usrInfo.isLoginOk(), context.getString(R.string.no_act_tips, "", owner.usrInfo.getUsrMAC(), boxParser.getCode(), msg, owner.usrInfo.getUsrMAC(), Dev.Ins().getHardware()));
                                // When login is not ok, the request and reply go to the login log.
                                if (!owner.usrInfo.isLoginOk()) {
                                    FileLog fl = new FileLog(context, VAL.LOGIN_LOG_NAME, VAL.WRITE_MODE);
                                    fl.writeLog(des);
                                    fl.release();
                                }
                                if (boxParser.getImagesChanged()) {
                                    MLog.d(classTag, "img have update");
                                    boxParser.setImagesChanged(false);
                                    actListener.onImg(boxParser.getImgUrls());
                                }
                                if (boxParser.getNoticeChanged()) {
                                    MLog.d(classTag, "notice have update");
                                    boxParser.setNoticeChanged(false);
                                    actListener.onInfo(boxParser.getNoticeText(), boxParser.getNoticeTime());
                                }
                                List<UpdateApp> updateApps = boxParser.getUpgradeApps();
                                int appCount = updateApps.size();
                                for (int j = 0; j < appCount; j++) {
                                    owner.downloadApp(context, updateApps.get(j));
                                }
                            }
                            owner.stopTasks();
                            initErrCount = 0;
                        }

                        // False once stopTasks has cleared this task, whether from the branches
                        // above or from another thread calling login or stopTasks; true keeps the
                        // loop going.
                        if (!startAPP) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including an InterruptedException thrown from a sleep after
                // the future is cancelled.
                clear();
            }
        }

        /**
         * stopTasks calls this on the running task, so setting startAPP false here is what ends
         * its loop.
         */
        public void clear() {
            this.context = null;
            this.owner = null;
            this.startAPP = false;
        }
    }

    /**
     * Reads the login log that failed logins write and shows it in a LogDetailsDialog on the UI
     * thread.
     */
    public static class LogReadTask implements Runnable {

        public Context context;
        public BaseDialog callback;

        public LogReadTask(Context context, BaseDialog callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            FileLog fl = null;
            try {
                fl = new FileLog(context, VAL.LOGIN_LOG_NAME, VAL.READ_MODE);
                String strLog = fl.readLog();
                // The callback must be a LogDetailsDialog and its context an Activity; otherwise
                // the cast throws into the catch and nothing is shown.
                LogDetailsDialog dialog = (LogDetailsDialog) callback;
                Context dialogContext = dialog.context;
                // A dialog with no context gets no text.
                if (dialogContext != null) {
                    ((Activity) dialogContext).runOnUiThread(new TextUpdater(dialog, strLog));
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // fl is null when the FileLog constructor fails; this catch takes the exception
                // that release then throws.
                try {
                    fl.release();
                } catch (Exception e) {
                }
            }
        }
    }
}
