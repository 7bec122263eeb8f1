/*
 * Parses a server login/update response written as JSON and spreads its contents over shared
 * singletons: account fields and flags into UsrInfo, API and data hosts into HostUtil, and a
 * contact string and host list into AppAdapter. parse walks the top-level object and hands the
 * "data" object to parseData, which sends "app", "client" and "server" to their own parsers.
 * parseUpgrade builds parallel lists of package names, installed version codes and tips, and
 * parseUpgradeItem uses them to add each newer server build to updateApps. Each sub-parser
 * swallows its own exceptions and tries to close its own object or array.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class UpdateParser {
    public Context context;
    /**
     * Stays -1 until a numeric "code" value is read; parse then maps it to the UsrInfo flags.
     */
    public int code = -1;
    /**
     * A fresh list is made at each parse call and is filled only by parseUpgradeItem.
     */
    public List<UpdateApp> updateApps;
    public String message;
    public AppAdapter appAdapter;

    public UpdateParser(Context context) {
        this.context = context;
        this.appAdapter = AppAdapter.getInstance(context);

    }

    /**
     * With a null or empty string the list is left empty and UsrInfo is not touched.
     */
    public void parse(String str) {
        if (this.updateApps != null) {
            this.updateApps.clear();
            this.updateApps = null;
        }
        this.updateApps = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            StringReader stringReader = null;
            JsonReader reader = null;
            String name = null;
            try {
                stringReader = new StringReader(str);
                reader = new JsonReader(stringReader);
                // Token-driven loop: the first object with no pending name is the root and is
                // entered; after the root's endObject, hasNext is false at the end of the document
                // and the loop stops.
                while (reader.hasNext()) {
                    JsonToken jsonToken = reader.peek();
                    if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                        // No key read yet means this is the root object itself.
                        if (TextUtils.isEmpty(name)) {
                            reader.beginObject();
                        } else if (name.equals("data")) {
                            this.parseData(reader);
                        } else {
                            // Objects under any key other than "data" are dropped whole.
                            reader.skipValue();
                        }
                    } else if (JsonToken.END_OBJECT.equals(jsonToken)) {
                        reader.endObject();
                    } else if (JsonToken.NAME.equals(jsonToken)) {
                        name = reader.nextName();
                        // A key that isNeedKey does not accept has its value skipped at once, so
                        // only "data", "code" and "msg" reach the branches below.
                        if (!Utils.isNeedKey(name, "data", "code", "msg")) {
                            reader.skipValue();
                        }
                    } else if (JsonToken.STRING.equals(jsonToken)) {
                        String val = reader.nextString();
                        if (name.equals("msg")) {
                            this.message = val;
                            MLog.d("b", "parse msg " + val);
                        }
                    } else if (JsonToken.NUMBER.equals(jsonToken)) {
                        // This local shadows the field only inside this branch; the switch below
                        // reads the field.
                        int code = reader.nextInt();
                        if (name.equals("code")) {
                            this.code = code;
                        }
                    } else {
                        // an array, null or boolean value is skipped, or the loop peeks it forever
                        reader.skipValue();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("b", "parseAct err");
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {

                }
                try {
                    stringReader.close();
                } catch (Exception e) {

                }
            }
            UsrInfo usrInfo = UsrInfo.Ins();
            // Codes 0, 10017, 10012 and 10020 set login on with both other flags off; 10016 sets
            // only the pay flag; 10015 sets only the PS flag; any other code, -1 included, clears
            // all three.
            switch (code) {
                case 0:
                case 10017:
                case 10012:
                case 10020:
                    usrInfo.setLoginOk(true);
                    usrInfo.setNeedPay(false);
                    usrInfo.setNeedPS(false);
                    break;
                case 10016:
                    usrInfo.setLoginOk(false);
                    usrInfo.setNeedPay(true);
                    usrInfo.setNeedPS(false);
                    break;
                case 10015:
                    usrInfo.setLoginOk(false);
                    usrInfo.setNeedPS(true);
                    usrInfo.setNeedPay(false);
                    break;
                default:
                    usrInfo.setLoginOk(false);
                    usrInfo.setNeedPay(false);
                    usrInfo.setNeedPS(false);
                    break;
            }
        }
    }

    /**
     * Copies the "client" object's fields into the UsrInfo singleton; unknown keys are skipped, so
     * key order does not matter.
     */
    public final void parseClient(JsonReader reader) {
        UsrInfo userInfo = UsrInfo.Ins();
        try {
            reader.beginObject();
            // Inside the object every value is consumed right after its name, so each peek here
            // yields a name.
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.NAME.equals(jsonToken)) {
                    String name = reader.nextName();
                    if (name.equals("expire_time")) {
                        // Gson's nextString also accepts a number token, so the field works as a
                        // JSON number or a string; a non-numeric string throws, which ends the
                        // loop and leaves the fields read so far set.
                        userInfo.setExpireTimeStamp(Long.valueOf(reader.nextString()));
                    } else if (name.equals("token")) {
                        userInfo.setUsrTOKEN(reader.nextString());
                    } else if (name.equals("client_id")) {
                        userInfo.setUsrID(reader.nextString());
                    } else if (name.equals("password")) {
                        userInfo.setUsrPS(reader.nextString());
                    } else if (name.equals("duration")) {
                        String expire = reader.nextString();
                        userInfo.setExpire(expire);
                        MLog.d("b", String.format("expire=%s", expire));
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, and the finally still tries to close the object so the
            // caller's reader can continue.
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Reads the "app" object: "contact" is stored through AppAdapter, and the "upgrade" array is
     * parsed only when the user-refuse flag is off.
     */
    public final void parseApp(JsonReader reader) {
        boolean refuseUpdate = AppAdapter.getInstance(context).getB("KEY_USR_REFUSE_UPDATE");
        String[] packageTips = (String[]) AppAdapter.getInstance(context).getObj
                ("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        try {
            reader.beginObject();
            String name = null;
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.NAME.equals(jsonToken)) {
                    name = reader.nextName();
                    // Only "contact" and "upgrade" survive; other values are skipped before their
                    // token is seen.
                    if (!Utils.isNeedKey(name, "contact", "upgrade")) {
                        reader.skipValue();
                    }
                } else if (JsonToken.STRING.equals(jsonToken)) {
                    String val = reader.nextString();
                    if (name.equals("contact")) {
                        MLog.d("b", String.format("login contact=%s", val));
                        AppAdapter.getInstance(context).saveStr("contact", val);
                    }
                } else if (JsonToken.BEGIN_ARRAY.equals(jsonToken)) {
                    if (name.equals("upgrade")) {
                        // With refuse set, the whole array is skipped so updateApps stays empty
                        // for this response.
                        if (!refuseUpdate) {
                            parseUpgrade(reader);
                        } else {
                            reader.skipValue();
                        }
                    } else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Builds three parallel lists, where position i of each refers to the same package, then hands
     * every object in the "upgrade" array to parseUpgradeItem with them.
     */
    public final void parseUpgrade(JsonReader reader) {
        // packages to check and their tips come from the app config
        String[] checkPackages = (String[]) appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
        String[] checkTips = (String[]) appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        // Missing config arrays count as length 0, so only the current package is checked.
        int chkLen = checkPackages != null ? checkPackages.length : 0;
        int tipLen = checkTips != null ? checkTips.length : 0;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        ArrayList<String> curPackages = new ArrayList<>();
        ArrayList<String> curTips = new ArrayList<>();
        ArrayList<Integer> curCode = new ArrayList<>();
        // the current package goes first
        String curPackage = context.getPackageName();
        try {
            // If this lookup fails, nothing is added and the configured packages start at list
            // position 0.
            packageInfo = packageManager.getPackageInfo(curPackage, 0);
            curPackages.add(curPackage);
            curCode.add(packageInfo.versionCode);
            if (tipLen > 0) curTips.add(checkTips[0]);//tip of the current package
        } catch (Exception ignore) {
        }
        // Tip position: tip 0 belongs to the current package, so config entry i uses tip i+1;
        // index advances for skipped entries too, keeping tips tied to config positions.
        int index = 1;
        for (int i = 0; i < chkLen; i++, index++) {
            String infoPkg = checkPackages[i];
            if (!TextUtils.isEmpty(infoPkg)) {
                // Each entry has the form "packageName-flag"; entries that do not split into
                // exactly two parts are ignored.
                String[] parts = infoPkg.split("-");
                if (parts.length == 2) {
                    String pkgName = parts[0];
                    MLog.d("b", "parseUpgrade " + pkgName);
                    try {
                        packageInfo = packageManager.getPackageInfo(pkgName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        packageInfo = null;
                    }
                    // A package that is not installed gets version 0, so any server version of 1
                    // or more counts as newer.
                    final int curVersion = packageInfo != null ? packageInfo.versionCode : 0;
                    // Example: entries {"a.b-0", "c.d-1"} with three tips and c.d not installed
                    // give packages [self, a.b], codes [own code, installed code of a.b or 0],
                    // tips [tip0, tip1]. Flags other than "0" or "1" drop the entry.
                    if (parts[1].equals("0") || (parts[1].equals("1") && packageInfo != null)) { //"0": always checked, "1": only when installed
                        curPackages.add(pkgName);
                        curCode.add(curVersion);
                        // A tip is appended only while the tip array reaches this index, so a
                        // short tip array leaves later packages without one.
                        if (tipLen > index)
                            curTips.add(checkTips[index]);//tip of this package
                    }
                }
            }
        }
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                // Non-object array elements are skipped.
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    parseUpgradeItem(reader, curPackages, curCode, curTips);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endArray();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Returns the "url" string of one host object, or null when the key is missing or reading
     * fails.
     */
    public final String parseHostUrl(JsonReader reader) {
        String name;
        String url = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.NAME.equals(jsonToken)) {
                    name = reader.nextName();
                    if (name.equals("url")) {
                        url = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception ignore) {

            }
        }
        return url;
    }

    /**
     * Collects host URLs in order, dropping empty ones and repeats; for example objects with urls
     * "h1", "h1", "" give ["h1"].
     */
    public final List<String> parseHosts(JsonReader reader) {
        List<String> hosts = new ArrayList<>();
        String host;

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    host = parseHostUrl(reader);
                    if (!TextUtils.isEmpty(host) && hosts.indexOf(host) < 0) {
                        hosts.add(host);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endArray();
            } catch (Exception ignore) {
            }
        }
        return hosts;
    }

    /**
     * Reads the "server" object and registers each host twice with HostUtil: as an API host (host
     * followed by the "api" string) and as a data host (the bare host).
     */
    public final void parseServer(JsonReader reader) {
        HostUtil hostUtil = HostUtil.Ins();
        List<String> hostList = null;
        String name;
        String api = null;
        List<String> apiList;
        int len;
        String curStr;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.NAME.equals(jsonToken)) {
                    name = reader.nextName();
                    // Only the first of "hosts" or "host" is parsed; a later one falls through to
                    // skipValue.
                    if (hostList == null && (name.equals("hosts") || name.equals("host")))
                        hostList = parseHosts(reader);
                    else if (name.equals("api"))
                        api = reader.nextString();
                    else if (name.equals("vod"))
                        hostUtil.setVodUrl(reader.nextString());
                    else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception ignore) {

            }
        }
        // Hosts are joined with api only after the whole object is read, so "api" may come before
        // or after the host list.
        len = hostList == null ? 0 : hostList.size();
        if (len > 0) {
            apiList = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                curStr = hostList.get(i);
                stringBuilder.setLength(0);
                stringBuilder.append(curStr);
                // Example: host "h1" and api "/api" give the API host "h1/api".
                stringBuilder.append(api);
                curStr = stringBuilder.toString();
                hostUtil.addApiHost(curStr);
                hostUtil.addDataHost(hostList.get(i));
                apiList.add(curStr);
            }
            // The joined API hosts are saved as one list before the local lists are cleared.
            AppAdapter.getInstance(null).saveHost(apiList);
            apiList.clear();
            hostList.clear();
        }

    }

    /**
     * Dispatches each object under "data" by the key that precedes it; key order does not matter.
     */
    public final void parseData(JsonReader reader) {
        String name = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.NAME.equals(jsonToken)) {
                    name = reader.nextName();
                    // Keys other than "app", "client" and "server" have their values skipped here,
                    // so the object branch below only sees those three.
                    if (!Utils.isNeedKey(name, "app", "client", "server")) {
                        reader.skipValue();
                    }
                } else if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    if (name.equals("app"))
                        parseApp(reader);
                    else if (name.equals("client"))
                        parseClient(reader);
                    else if (name.equals("server"))
                        parseServer(reader);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Reads one upgrade object and adds an UpdateApp only when its package is in the packages list
     * and its version is above the installed code at the same position.
     */
    public final void parseUpgradeItem(JsonReader reader, List<String> packages,
                                  List<Integer> vCodes, List<String> checkTips) {
        // Any negative value means the package was not matched; indexOf yields -1 for an unknown
        // name.
        int index = -111;
        String packageName = null;
        String name;
        String url = null;
        String version = null;
        int newVersion;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.NAME.equals(jsonToken)) {
                    name = reader.nextName();
                    if (name.equals("packagename")) {
                        packageName = reader.nextString().trim();
                        // The index is taken when the name is read, so "packagename" may come
                        // before or after "version" and "url".
                        index = packages.indexOf(packageName);
                    } else if (name.equals("version")) {
                        version = reader.nextString().trim();
                    } else if (name.equals("url")) {
                        url = reader.nextString().trim();
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (index < 0)
            return;
        // All three fields must be present and non-empty, or the item is dropped.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(version) || TextUtils.isEmpty(url))
            return;
        try {
            // A non-integer version throws here and the item is dropped silently.
            newVersion = Integer.valueOf(version);
            // Example: installed code 5 with server version "6" adds an update; "5" or lower
            // returns with nothing added.
            if (vCodes.get(index) >= newVersion)//installed version is already up to date
                return;
            UpdateApp updateApp = new UpdateApp();
            updateApp.setPackageName(packageName);
            updateApp.setVersion(newVersion);
            // The tip is optional, since curTips may be shorter than the package list.
            if (checkTips.size() > index)
                updateApp.setTips(checkTips.get(index));
            updateApp.setUrl(url);
            updateApps.add(updateApp);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the live list, filled by the last parse; null after reset.
     */
    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns -1 until a response with a numeric "code" has been parsed.
     */
    public int getCode() {
        return code;
    }

    /**
     * Drops the update list and the references to context, adapter and message.
     */
    public void reset() {
        if (updateApps != null) {
            updateApps.clear();
            updateApps = null;
        }
        this.appAdapter = null;
        this.message = null;
        this.context = null;
    }
}
