/*
 * Parses a heartbeat JSON reply with Gson's streaming JsonReader into public fields and persists
 * part of it through AppAdapter. parse() resets all per-call state and walks the top-level object.
 * It hands "data" to parseData, which sends "app" to parseApp and "client" to parseToken; parseApp
 * goes on into the notice, img and upgrade subtrees. Notice and image URLs are compared with
 * stored values to set noticeUpdated and imgUpdated, and the changed values are saved. After the
 * walk, the response code sets the UsrInfo login and pay flags and can force restart. Callers read
 * the results through the getters until the next parse.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartParser {

    /**
     * Response code from "code"; -1 means none was read, including for empty input.
     */
    public int code;
    public String message;

    /**
     * Self-update URL from app.upgrade_url, read only when the user has not refused updates.
     */
    public String updateUrl;
    /**
     * Set by parseToken from token timing, then forced true by parse() for any code outside the
     * success set.
     */
    public boolean restart;
    /**
     * Milliseconds from server time to token time, less timeTolerance when larger than it; 0 if
     * not computed.
     */
    public long duration;
    public int versionCode;
    public String packageName;
    /**
     * Margin subtracted from duration, in milliseconds.
     */
    public long timeTolerance;
    public Context context;

    //公告
    public boolean noticeUpdated;
    public String notice;
    /**
     * -2 after reset means no notice item was read; 0 means its time was not a number.
     */
    public long noticeTime;

    //升级
    public List<UpdateApp> updateApps;
    public AppAdapter adapter;

    //url 图片列表
    public List<String> urls;
    /**
     * URLs joined with a trailing newline each, compared as one string with the stored
     * KEY_IMG_URLS.
     */
    public StringBuilder urlBuilder;
    public int urlCount;
    public boolean imgUpdated;
    /**
     * Used only to format timestamps for debug logs.
     */
    public SimpleDateFormat dateFormat;

    public HeartParser(Context context) {
        // 2 * 60 * 1000 = 120000 ms, two minutes.
        this.timeTolerance = 2 * 60 * 1000;
        this.code = -1;
        packageName = context.getPackageName();
        // Installed version code of this app, compared with app.upgrade_version.
        versionCode = Utils.getVerCode(context, packageName);
        this.context = context;
        this.urls = new ArrayList<>();
        this.urlBuilder = new StringBuilder();
        adapter = AppAdapter.getInstance(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public void parse(String json) {
        // The old lists are cleared before being replaced, so a list a caller got from getUrls or
        // getUpdateApps becomes empty on the next parse.
        if (urls != null) {
            urls.clear();
            urls = null;
        }
        if (updateApps != null) {
            updateApps.clear();
            updateApps = null;
        }
        urls = new ArrayList<>();
        updateApps = new ArrayList<>();
        urlBuilder.setLength(0);
        message = null;
        code = -1;

        updateUrl = null;
        notice = null;
        noticeTime = -2;
        duration = 0;
        urlCount = 0;

        this.noticeUpdated = false;
        this.imgUpdated = false;
        this.restart = false;

        // Null or empty input skips the walk, leaving code at -1, which leads to the logged-out
        // branch with restart true.
        if (!TextUtils.isEmpty(json)) {
            StringReader sr = new StringReader(json);
            JsonReader reader = new JsonReader(sr);
            try {
                reader.beginObject();
                String key = null;
                // key holds the last name read, so each value token is matched to its field; names
                // other than data, code and msg have their values skipped at once.
                while (reader.hasNext()) {
                    JsonToken token = reader.peek();
                    if (JsonToken.BEGIN_OBJECT.equals(token)) {
                        if (TextUtils.isEmpty(key)) {
                            reader.beginObject();
                        } else if (key.equals("data")) {
                            // parseData consumes the whole data object, including its closing
                            // brace, so this loop resumes at the next top-level name.
                            parseData(reader);
                        } else {
                            reader.skipValue();
                        }
                    } else if (JsonToken.END_OBJECT.equals(token)) {
                        reader.endObject();
                    } else if (JsonToken.NAME.equals(token)) {
                        key = reader.nextName();
                        if (!isOneOf(key, "data", "code", "msg")) {
                            reader.skipValue();
                        }
                    } else if (JsonToken.STRING.equals(token)) {
                        String value = reader.nextString();
                        if (key.equals("msg")) {
                            message = value;
                        }
                    } else if (JsonToken.NUMBER.equals(token)) {
                        // A non-integer number such as 1.5 throws here and ends the walk, leaving
                        // code as it was.
                        int value = reader.nextInt();
                        if (key.equals("code")) {
                            code = value;
                        }
                    } else {
                        // An array, null or boolean value is skipped, so this loop never peeks at
                        // the same token again.
                        reader.skipValue();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MLog.e("a", "parseAct err");
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
                try {
                    sr.close();
                } catch (Exception ex) {
                }
            }
        }
        // These four codes count as logged in, and restart keeps the value parseToken gave it;
        // 10016 means payment is needed; any other code, including -1, logs out and restarts.
        if (code == 0 || code == 10012 || code == 10020 || code == 10017) {
            UsrInfo.Ins().setLoginOk(true);
            UsrInfo.Ins().setNeedPay(false);
        } else if (code == 10016) {
            UsrInfo.Ins().setLoginOk(false);
            UsrInfo.Ins().setNeedPay(true);
            restart = true;
        } else {
            UsrInfo.Ins().setLoginOk(false);
            UsrInfo.Ins().setNeedPay(false);
            restart = true;
        }
    }

    /**
     * Reads the data object; only app and client objects are handled, any other value is skipped.
     * The finally endObject also closes the object after an exception.
     */
    public final void parseData(JsonReader reader) {
        try {
            String key = null;
            reader.beginObject();
            // Names other than app and client have their values skipped right away, so only those
            // two can reach the object branch; a non-object app or client value is skipped below.
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    key = reader.nextName();
                    if (!isOneOf(key, "app", "client")) {
                        reader.skipValue();
                    }
                } else if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    if (key.equals("app")) {
                        parseApp(reader);
                    } else if (key.equals("client")) {
                        parseToken(reader);
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MLog.e("a", "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads token, expire_time and time from the client object in any order and evaluates the
     * token only after the whole object is read.
     */
    public final void parseToken(JsonReader reader) {
        try {
            reader.beginObject();
            String token = null;
            long sTime = 0;
            while (reader.hasNext()) {
                JsonToken t = reader.peek();
                if (JsonToken.NAME.equals(t)) {
                    String k = reader.nextName();
                    if (k.equals("token")) {
                        token = reader.nextString();
                    } else if (k.equals("expire_time")) {
                        long exp = reader.nextLong();
                        // Stored at once, even if the token check below later fails.
                        UsrInfo.Ins().setExpireTimeStamp(exp);
                    } else if (k.equals("time")) {
                        // Server time in seconds; if it is missing it stays 0, so the server date
                        // is the epoch.
                        sTime = reader.nextLong();
                    } else {
                        reader.skipValue();
                    }
                }
            }
            if (!TextUtils.isEmpty(token)) {
                UsrInfo.Ins().setUsrTOKEN(token);
                // Only a token with exactly five dash-separated parts is checked, and its second
                // part is read as a Unix time in seconds; a non-numeric part throws and is caught
                // below after the token was already stored.
                String[] tks = token.split("-");
                if (tks.length == 5) {
                    Date date = new Date(sTime * 1000);
                    Date now = new Date();
                    Date tokenTime = new Date(Long.parseLong(tks[1]) * 1000);
                    MLog.d("a", "tokenTime " + dateFormat.format(tokenTime));
                    MLog.d("a", "ser Time " + dateFormat.format(date));
                    MLog.d("a", "cur Time " + dateFormat.format(now));
                    // A token time earlier than server time forces a restart. Example: time 1000
                    // and token part 1600 give 600000 ms, over the 120000 tolerance, so duration
                    // is 480000; a token part of 1050 gives 50000, which is kept as is.
                    if (tokenTime.getTime() < date.getTime()) {
                        restart = true;
                    } else {
                        restart = false;
                        //留出timeTolerance的余量
                        duration = tokenTime.getTime() - date.getTime();
                        if (duration < 0) {
                            duration = 0;
                        } else if (duration > timeTolerance) {
                            duration = duration - timeTolerance;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * app
     */
    public final void parseApp(JsonReader reader) {
        // A stored refusal disables both upgrade_url and the upgrade list; those keys then fall
        // through to skipValue.
        boolean needUpgrade = !adapter.getB("KEY_USR_REFUSE_UPDATE");
        // The first tip belongs to this app; parseUpgrade pairs later tips with the listed
        // packages.
        String[] checkTips = (String[]) AppAdapter.getInstance(context).getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        int tipCount = checkTips == null ? 0 : checkTips.length;
        int upVersion = 0;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = reader.nextName();
                    if (name.equals("upgrade_version")) {
                        try {
                            // nextString also accepts a JSON number; a non-integer value becomes
                            // 0, which adds no self-update entry for any non-negative installed
                            // version code.
                            upVersion = Integer.valueOf(reader.nextString());
                        } catch (Exception exNum) {
                            upVersion = 0;
                        }
                    } else if (name.equals("upgrade_url") && needUpgrade) {
                        updateUrl = reader.nextString();
                    } else if (name.equals("contact")) {
                        AppAdapter.getInstance(context).saveStr("contact", reader.nextString());
                    } else if (name.equals("notice")) {
                        try {
                            // A plain string is used as is; an object makes nextString throw
                            // without consuming it, so the wrapper then reads it as an object.
                            notice = reader.nextString();
                        } catch (Exception exNotice) {
                            parseNoticeWrapper(reader);
                        }
                    } else if (name.equals("img")) {
                        parseImg(reader);
                    } else if (name.equals("upgrade") && needUpgrade) {
                        parseUpgrade(reader);
                    } else {
                        reader.skipValue();
                    }
                } else {
                    // a value that its branch left unread, such as a null notice or img
                    reader.skipValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MLog.e("a", "");
        } finally {
            try { reader.endObject();} catch (Exception ignored) {}
        }
        // The self-update entry is built after the loop, so upgrade_version and upgrade_url can
        // come in any order.
        if (upVersion > versionCode) {
            UpdateApp app = new UpdateApp();
            app.setUrl(updateUrl);
            app.setPackageName(packageName);
            app.setVersion(upVersion);
            if (tipCount > 0)
                app.setTips(checkTips[0]);
            updateApps.add(app);
        }
    }

    /**
     * Only the member named by the device content tag is read, as the notice array; other members
     * are skipped.
     */
    public final void parseNoticeWrapper(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = reader.nextName();
                    if (name.equals(Dev.Ins().getContentTag())) {
                        parseNoticeArray(reader);
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MLog.e("a", "");
        } finally {
            try { reader.endObject();} catch (Exception ignored) {}
        }
    }

    public final void parseNoticeArray(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    reader.nextName();
                } else if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    // Only the first item is parsed; once notice holds text, later items are
                    // skipped. Example: [{txt:"A"},{txt:"B"}] gives "A", but an empty first txt
                    // lets the next item be read.
                    if (TextUtils.isEmpty(notice)) {
                        parseNoticeItem(reader);
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MLog.e("a", "");
        } finally {
            try { reader.endArray();} catch (Exception ignored) {}
        }
    }

    public final void parseNoticeItem(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = reader.nextName();
                    if (name.equals("time")) {
                        try {
                            // The time is read as a string and converted; a value that does not
                            // convert becomes 0.
                            noticeTime = Long.valueOf(reader.nextString());
                        } catch (Exception expLong) {
                            noticeTime = 0;
                        }
                    } else if (name.equals("txt")) {
                        notice = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { reader.endObject();} catch (Exception ignored) {}
        }
        String oldNotice = adapter.getStr("KEY_NOTICE");
        long oldNoticeTime = adapter.getLong("KEY_NOTICE_TIME");
        // Any change in text or time, or an empty stored notice, counts as an update. Example:
        // stored "A" at 100 and incoming "A" at 200 set noticeUpdated, and both values are saved.
        if (TextUtils.isEmpty(oldNotice) || !oldNotice.equals(notice) || noticeTime != oldNoticeTime) {
            noticeUpdated = true;
        }
        if (noticeUpdated) {//有更新
            adapter.saveStr("KEY_NOTICE", notice);
            adapter.saveLong("KEY_NOTICE_TIME", noticeTime);
        }
    }

    /**
     * img
     */
    public final void parseImg(JsonReader reader) {
        // img may be an object holding a URL array under the content tag, or a single string; for
        // a string, beginObject throws without consuming it, and this flag makes the code read it
        // below.
        boolean needToParseString = false;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = reader.nextName();
                    if (name.equals(Dev.Ins().getContentTag())) {
                        parseUrls(reader);
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MLog.e("a", "parse img obj err, try parse string");
            needToParseString = true;
        } finally {
            // No object was opened in the string case, so endObject is not called.
            if (!needToParseString) {
                try { reader.endObject();} catch (Exception ignored) {}
            }
        }
        if (needToParseString) {
            try {
                String url = reader.nextString();
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http")) //包含不全的是域名
                        url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
                    urlBuilder.append(url).append("\n");
                    urls.add(url);
                    urlCount++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MLog.e("a", "parse img string err, end");
            }
        }
        // With no URLs the stored list is left unchanged and imgUpdated stays false.
        if (urlCount > 0) {
            String oldUrls = adapter.getStr("KEY_IMG_URLS");
            boolean hadData = !TextUtils.isEmpty(oldUrls);
            if (urlCount > 0) {
                String url = urlBuilder.toString();
                // The newline-joined string, e.g. "a\nb\n" for two URLs, is saved and flagged only
                // when it differs from the stored one.
                if (!hadData || !url.equals(oldUrls)) {
                    imgUpdated = true;
                    adapter.saveStr("KEY_IMG_URLS", url);
                }
            } else if (hadData) {
                adapter.remove("KEY_IMG_URLS");
                imgUpdated = true;
            }
        }
    }

    public final void parseUrls(JsonReader reader) {
        // The host is fetched once and put in front of every relative entry in the array.
        String host = HostUtil.Ins().getCurDataHost();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    reader.nextName();
                } else if (JsonToken.STRING.equals(token)) {
                    String value = reader.nextString();
                    if (!TextUtils.isEmpty(value)) {
                        if (!value.startsWith("http")) //包含不全的是域名
                            value = String.format("%s%s", host, value);
                        // Appends to the shared builder, list and count that parse() resets, and
                        // empty strings are dropped.
                        urlBuilder.append(value).append("\n");
                        urls.add(value);
                        urlCount++;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try { reader.endArray();} catch (Exception ignored) {}
        }
    }

    /**
     * 升级
     */
    public final void parseUpgrade(JsonReader reader) {
        //1. 更新检测包名
        String[] checkPackages = (String[]) adapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
        // Builds three parallel lists: pkgs, localVersion and upTips, where position 0 is this
        // app. Tip 0 goes with this app and package entry i goes with tip i + 1.
        String[] checkTips = (String[]) adapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        int pkgCount = checkPackages == null ? 0 : checkPackages.length;
        int tipsCount = checkTips == null ? 0 : checkTips.length;
        //2. 获取包信息
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pInfo;
        List<String> pkgs = new ArrayList<>();
        List<String> upTips = new ArrayList<>();
        List<Integer> localVersion = new ArrayList<>();
        String pkgName = context.getPackageName();
        // 当前app加入到check列表中，不管后台是否有关联对应的包，默认是进行更新检测的
        try {
            // If the lookup for this app fails, it is left out, so the listed packages start at
            // position 0.
            pInfo = packageManager.getPackageInfo(pkgName, 0);
            pkgs.add(pkgName);
            localVersion.add(pInfo.versionCode);
            if (tipsCount > 0)
                upTips.add(checkTips[0]);
        } catch (Exception ex) {
        }
        // Each entry has the form name-flag: flag 0 is always checked and flag 1 only if the
        // package is installed; a name with a dash splits into more than two parts and is ignored.
        // Example: ["x-1","y-0"] with x absent gives pkgs [self, y].
        for (int i = 0, j = 1; i < pkgCount; i++, j++) {
            String pkg = checkPackages[i];
            if (!TextUtils.isEmpty(pkg)) {
                String[] parts = pkg.split("-");
                if (parts.length == 2) {
                    pkgName = parts[0];
                    int codeLocal = 0;
                    MLog.d("a", "parseUpgrade " + pkgName);
                    pInfo = null;
                    try {
                        pInfo = packageManager.getPackageInfo(pkgName, 0);
                        // An absent package keeps local version 0, so any positive server version
                        // yields an entry for it.
                        codeLocal = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException nameException) {
                        //本地没有
                    }
                    if (parts[1].equals("0")
                            || (parts[1].equals("1") && pInfo != null)//本地需要包存在
                    ) {
                        pkgs.add(pkgName);
                        localVersion.add(codeLocal);
                        // A tip is added only when one exists, so upTips can be shorter than pkgs;
                        // a package past its end gets no tip below.
                        if (tipsCount > j)
                            upTips.add(checkTips[j]);
                    }
                }
            }
        }
        //3. 解析升级字段
        try {
            // The upgrade value is an array of objects; any other element is skipped.
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    parseUpgradeItem(reader, pkgs, localVersion, upTips);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MLog.e("a", "");
        } finally {
            try { reader.endArray();} catch (Exception ignored) {}
        }
    }

    /**
     * Matches one upgrade object to the check lists through the index of its packagename and adds
     * an UpdateApp when the server version is higher.
     */
    public final void parseUpgradeItem(JsonReader reader, List<String> pkgs, List<Integer> localVersion, List<String> upTips) {
        String pkgName = null;
        String version = null;
        String url = null;
        int index = 0;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String keyName = reader.nextName();
                    if (keyName.equals("packagename")) {
                        pkgName = reader.nextString().trim();
                        // indexOf returns -1 for a package not in the check list, which rejects
                        // the item below.
                        index = pkgs.indexOf(pkgName);
                    } else if (keyName.equals("version")) {
                        version = reader.nextString().trim();
                    } else if (keyName.equals("url")) {
                        url = reader.nextString().trim();
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MLog.e("a", "");
        } finally {
            try {
                reader.endObject();
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
        }
        //判断是否有升级
        if (index >= 0 && !TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(url)) {
            try {
                int newVersion = Integer.valueOf(version);
                int lVersion = localVersion.get(index);
                if (lVersion < newVersion) {//有更新
                    UpdateApp app = new UpdateApp();
                    app.setPackageName(pkgName);
                    app.setVersion(newVersion);
                    // upTips can be shorter than pkgs, so the tip is set only when one exists at
                    // this index.
                    if (upTips.size() > index)
                        app.setTips(upTips.get(index));
                    app.setUrl(url);
                    updateApps.add(app);
                }
            } catch (Exception exNum) {
            }
        }
    }

    /**
     * Lets the caller mark the notice change as handled; parse() also resets the flag.
     */
    public void clearNoticeUpdated() {
        noticeUpdated = false;
    }

    @Override
    public String toString() {
        // Debug summary of code, message, timing and update URL; notice, URLs and update list are
        // left out.
        StringBuilder builder = new StringBuilder();
        builder.append("[HeartParser:");
        builder.append(" code=").append(code);
        builder.append(" msg=").append(message);
        builder.append(" restart=").append(restart);
        builder.append(" duration=").append(duration);
        builder.append(" vercode=").append(versionCode);
        builder.append(" update url=").append(updateUrl);
        builder.append("]");
        return builder.toString();
    }

    public boolean isNoticeUpdated() {
        return noticeUpdated;
    }

    public boolean isRestart() {
        return restart;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public String getNotice() {
        return notice;
    }

    public boolean isImgUpdated() {
        return imgUpdated;
    }

    /**
     * Returns the live list, which the next parse() empties.
     */
    public List<String> getUrls() {
        return urls;
    }

    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    public void clearImgUpdated() {
        this.imgUpdated = false;
    }

    /**
     * Case-sensitive exact match; a null source matches nothing.
     */
    public final boolean isOneOf(String source, String... params) {
        for (String param : params) {
            if (param.equals(source))
                return true;
        }
        return false;
    }

    /**
     * Milliseconds until the token time as computed by parseToken, or 0 when not computed.
     */
    public long getDuration() {
        return duration;
    }
}
