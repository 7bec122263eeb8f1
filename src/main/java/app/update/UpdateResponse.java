/*
 * Parses an update-check reply from the server and applies it to local state. parseResponse resets
 * its result fields, then streams the JSON through nested parse methods that share one JsonReader
 * and fill upgradeApps, imgUrls, dataHosts and the notice fields. It then sets the UsrInfo login
 * and pay flags from the reply code and registers the server's data hosts, plus API hosts built
 * from them, with HostUtil. Finally it turns relative image paths into full URLs and compares the
 * images and notice with the values stored through AppAdapter to set imagesChanged and
 * noticeChanged.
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
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class UpdateResponse {

    /**
     * -1 until a "code" field is read; the switch in parseResponse treats -1 as no reply code.
     */
    public int code;
    public String message;

    /**
     * Set by parseResponse when the notice differs from the stored one, and also when the reply
     * has no notice text or no positive time.
     */
    public boolean noticeChanged;

    /**
     * Apps whose server version is higher than the local versionCode; rebuilt on each
     * parseResponse.
     */
    public List<UpdateApp> upgradeApps;
    //公告
    public String noticeText;//公告文字
    public List<String> imgUrls;//启动图和活动图列表
    public long noticeTime;//时间戳
    /**
     * True when the joined image URL text differs from the text stored under KEY_IMG_URLS, or when
     * the stored text was removed because the reply had no images.
     */
    public boolean imagesChanged;

    /**
     * Host URLs from data.server.host[].url, in reply order; each is registered with HostUtil
     * after parsing.
     */
    public List<String> dataHosts;

    public Context context;
    /**
     * Storage helper read by parseApp and parseUpgrade during parsing; parseResponse assigns it
     * before any JSON is read.
     */
    public AppAdapter adapter;

    public UpdateResponse(Context context) {
        this.context = context;
    }

    public boolean getNoticeChanged() {
        return noticeChanged;
    }

    public String getMessage() {
        return message;
    }

    public List<UpdateApp> getUpgradeApps() {
        return upgradeApps;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public boolean getImagesChanged() {
        return imagesChanged;
    }

    public void setNoticeChanged(boolean noticeChanged) {
        this.noticeChanged = noticeChanged;
    }

    public void setImagesChanged(boolean imagesChanged) {
        this.imagesChanged = imagesChanged;
    }

    public int getCode() {
        return code;
    }

    public void parseResponse(String resStr) {
        // Clearing before dropping the reference also empties any list a caller got earlier from
        // getUpgradeApps or getImgUrls.
        if (upgradeApps != null) {
            upgradeApps.clear();
            upgradeApps = null;
        }
        if (imgUrls != null) {
            imgUrls.clear();
            imgUrls = null;
        }
        imgUrls = new ArrayList<>();
        upgradeApps = new ArrayList<>();
        dataHosts = new ArrayList<>();
        noticeChanged = false;
        imagesChanged = false;
        noticeTime = 0;
        code = -1;
        noticeText = null;
        message = null;

        // Assigned before the empty check and before parsing, because parseApp and parseUpgrade
        // read from it.
        adapter = AppAdapter.getInstance(context);
        // Empty input returns here with all fields reset, leaving UsrInfo, HostUtil and the stored
        // images and notice untouched.
        if (TextUtils.isEmpty(resStr)) {
            return;
        }

        StringReader sr = new StringReader(resStr);
        JsonReader jr = new JsonReader(sr);
        try {
            jr.beginObject();
            while (jr.hasNext()) {
                JsonToken jtk = jr.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = jr.nextName();
                    if (name.equals("code")) {
                        code = jr.nextInt();
                    } else if (name.equals("msg")) {
                        message = jr.nextString();
                    } else if (name.equals("data")) {
                        parseData(jr);
                    } else {
                        jr.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("c", "");
        } finally {
            try {
                // The top-level loop stops with hasNext false at the closing brace, and this call
                // consumes it; after a failure it throws and the error is ignored.
                jr.endObject();
            } catch (Exception e) {}
            try {
                jr.close();
            } catch (Exception e) {}
            try {
                sr.close();
            } catch (Exception e) {}
        }
        UsrInfo usrInfo = UsrInfo.Ins();
        // Codes 0, 10012, 10020 and 10017 all mark the user logged in with no payment due, and
        // 10016 marks payment needed. Any other code clears both flags, and CYUtil.clear also runs
        // if a code was actually read (not -1). For example, 10001 triggers the clear, while a
        // reply with no code does not.
        switch (code) {
            case 0:
            case 10012:
            case 10020:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                break;
            case 10016:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(true);
                break;
            case 10017:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                break;
            default:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(false);
                if (code > -1) {
                    CYUtil.clear(context);
                }
                break;
        }
        //解析完，把服务器下发的数据地址加入地址列表
        HostUtil hostUtil = HostUtil.Ins();
        int dataHostCount = dataHosts.size();
        String originalApi = hostUtil.getCurApiHost();
        String apiSuffix = null;
        if (!TextUtils.isEmpty(originalApi)) {
            int index = originalApi.lastIndexOf("/");
            // without a slash there is no suffix, and no api host is made from the data hosts
            apiSuffix = index < 0 ? null : originalApi.substring(index);
        }
        // API hosts are built only when a suffix exists and the current API host is not all
        // digits.
        boolean combine = apiSuffix != null && !TextUtils.isDigitsOnly(originalApi);
        ArrayList<String> apiHosts = new ArrayList<>();
        for (int i = 0; i < dataHostCount; i++) {
            String dataHost = dataHosts.get(i);
            if (combine) {
                String apiUrl = String.format("%s%s", dataHost, apiSuffix);
                hostUtil.addApiHost(apiUrl);
                apiHosts.add(apiUrl);
            }
            hostUtil.addDataHost(dataHost);
        }
        // Only API hosts built in this call are saved; when none were built, saveHost is not
        // called.
        if (apiHosts.size() > 0) {
            AppAdapter.getInstance(context).saveHost(apiHosts);
        }
        String curHost = hostUtil.getCurDataHost();
        // Without a current data host, relative image paths stay relative and are left out of the
        // text compared below.
        boolean hasHost = !TextUtils.isEmpty(curHost);
        StringBuilder sb = new StringBuilder();
        int size = imgUrls.size();
        for (int j = 0; j < size; j++) {
            String url = imgUrls.get(j);
            if (!url.startsWith("http")) {
                if (hasHost) {
                    String fullUrl = String.format("%s%s", curHost, imgUrls.get(j));
                    imgUrls.set(j, fullUrl);
                    sb.append(fullUrl).append("\n");
                }
            } else {
                sb.append(url).append("\n");
            }
        }
        String savedUrls = adapter.getStr("KEY_IMG_URLS");
        boolean hasSavedUrls = !TextUtils.isEmpty(savedUrls);
        // A non-empty list counts as changed when nothing was stored or the text differs; an empty
        // list counts as changed only when old text had to be removed.
        if (size > 0) {
            String urlText = sb.toString();
            if (!hasSavedUrls || !urlText.equals(savedUrls)) {
                imagesChanged = true;
                adapter.saveStr("KEY_IMG_URLS", urlText);
            }
        } else {
            if (hasSavedUrls) {
                adapter.remove("KEY_IMG_URLS");
                imagesChanged = true;
            }
        }
        String savedNotice = adapter.getStr("KEY_NOTICE");
        long savedTime = adapter.getLong("KEY_NOTICE_TIME");
        // A notice without text, or with a time of 0 or less, is always treated as changed, so the
        // save below runs with those values.
        if (TextUtils.isEmpty(noticeText) || noticeTime <= 0) {
            noticeChanged = true;
        } else {
            // Otherwise the notice counts as changed when nothing was stored, the text differs, or
            // the time differs from KEY_NOTICE_TIME.
            if (TextUtils.isEmpty(savedNotice) || !savedNotice.equals(noticeText) || noticeTime != savedTime) {
                noticeChanged = true;
            }
        }
        //save Notice
        if (noticeChanged) {
            adapter.saveStr("KEY_NOTICE", noticeText);
            adapter.saveLong("KEY_NOTICE_TIME", noticeTime);
        }
    }

    /**
     * Reads the "data" object, sending "app" to parseApp and "server" to parseServer and skipping
     * other fields. As in each nested parser below, the finally block consumes the closing brace
     * after the loop.
     */
    public final void parseData(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals("app")) {
                        parseApp(reader);
                    } else if (name.equals("server")) {
                        parseServer(reader);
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
            } catch (Exception e) {}
        }
    }


    /**
     * Only the "host" array of the server object is used; other fields are skipped.
     */
    public final void parseServer(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals("host")) {
                        parseHosts(reader);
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
            }
        }
    }

    /**
     * Walks the host array, passing each object element to parseHost and skipping elements of any
     * other type.
     */
    public final void parseHosts(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jtk)) {
                    parseHost(reader);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends each "url" string of a host object to dataHosts; an object without "url" adds
     * nothing, and duplicates are kept.
     */
    public final void parseHost(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals("url")) {
                        String url = reader.nextString();
                        dataHosts.add(url);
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
            }
        }
    }


    public final void parseApp(JsonReader reader) {
        // Read before parsing: when KEY_USR_REFUSE_UPDATE is set, "upgrade" falls through to
        // skipValue, so upgradeApps stays empty.
        boolean usrRefuseUpdate = adapter.getB("KEY_USR_REFUSE_UPDATE");
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    // The contact value is read only to advance the reader.
                    if (name.equals("contact")) {
                        reader.nextString();
                    } else if (name.equals("notice")) {
                        parseNotice(reader);
                    } else if (name.equals("img")) {
                        parseImages(reader);
                    } else if (name.equals("upgrade") && !usrRefuseUpdate) {
                        parseUpgrade(reader);
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("c", "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    public final void parseUpgrade(JsonReader reader) {
        /*
            "upgrade": [
        * {
        * "packagename": "com.android.abc",//app包名
          "version": "1",   //版本号，如果与服务器相同则不升级
          "url": "..."//下载地址
         }
          ],
        * */
        String[] packages = (String[]) adapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
        // Two stored arrays are used: packages holds "name-status" entries, and in tips, tips[0]
        // belongs to this app and tips[i+1] to packages[i].
        String[] tips = (String[]) adapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        int len = packages == null ? 0 : packages.length;
        int tipLen = tips == null ? 0 : tips.length;
        //获取本地versionCode
        PackageManager pm = context.getPackageManager();
        ArrayList<String> packList = new ArrayList<>();
        ArrayList<String> tipList = new ArrayList<>();
        ArrayList<Integer> codeList = new ArrayList<>();
        String curPackage = context.getPackageName();
        try {
            // When this lookup succeeds, this app takes index 0 of the parallel lists packList,
            // codeList and tipList, which parseUpgradeApp reads by the same index.
            PackageInfo pInfo = pm.getPackageInfo(curPackage, 0);
            int versionCode = pInfo.versionCode;
            packList.add(curPackage);
            codeList.add(versionCode);
            if (tipLen > 0) {
                tipList.add(tips[0]);
            }
        } catch (Exception e) {

        }
        //格式为 包名-状态：status=0 总是检查该包，status=1 仅当该包已安装时才检查
        for (int i = 0, j = 1; i < len; i++, j++) {
            // j runs one ahead of i, so packages[i] pairs with tips[i+1].
            String entry = packages[i];
            if (!TextUtils.isEmpty(entry)) {
                String[] parts = entry.split("-");
                // Entries that do not split into exactly two parts on "-" are ignored.
                if (parts.length == 2) {
                    String packName = parts[0];
                    // Stays 0 for a package that is not installed, so any positive server version
                    // counts as newer.
                    int versionCode = 0;
                    PackageInfo info = null;
                    try {
                        info = pm.getPackageInfo(packName, 0);
                        versionCode = info.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    boolean needInstall = false;
                    // Status 0 adds the package whether it is installed or not, status 1 only when
                    // it is installed, and any other status is skipped; for example, "com.x-1"
                    // with com.x not installed is not checked.
                    if (parts[1].equals("0")) {
                        needInstall = true;
                    } else if (parts[1].equals("1")) {
                        if (info != null) {
                            needInstall = true;
                        }
                    }
                    if (needInstall) {
                        packList.add(packName);
                        codeList.add(versionCode);
                        if (tipLen > j) {
                            tipList.add(tips[j]);
                        }
                    }
                }
            }
        }
        //解析upgrade
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jtk)) {
                    parseUpgradeApp(reader, packList, codeList, tipList);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads one upgrade entry, then adds an UpdateApp only if the package is in packList, all
     * three fields are present, and version parses as an int above the local code. For example,
     * local versionCode 5 with "version": "7" adds version 7, while "5" or "abc" adds nothing.
     */
    public final void parseUpgradeApp(JsonReader reader, List<String> packList, List<Integer> codeList,
                                 List<String> tipList) {
        String packageName = null, url = null, version = null;
        int index = -1;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals("packagename")) {
                        packageName = reader.nextString().trim();
                        // The index is looked up from the trimmed name and stays -1 if
                        // "packagename" is absent or not in the list.
                        index = packList.indexOf(packageName);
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
        if (index >= 0) {
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(version)
                    && !TextUtils.isEmpty(url)) {
                try {
                    int ver = Integer.valueOf(version);
                    int localCode = codeList.get(index);
                    if (localCode < ver) {
                        UpdateApp app = new UpdateApp();
                        app.setPackageName(packageName);
                        app.setVersion(ver);
                        // A tip is attached only when tipList has an entry at this package's
                        // index.
                        if (tipList.size() > index) {
                            app.setTips(tipList.get(index));
                        }
                        app.setUrl(url);
                        upgradeApps.add(app);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only the array under the key equal to Dev.Ins().getContentTag() is read; other keys are
     * skipped.
     */
    public final void parseImages(JsonReader reader) {
        /*"img": {
         "zh-cn": [
         "/Pic/mainPic/ad_an_20190107.png",  --启动页JPG，
         "/Pic/mainPic/ad_an_activity_20190107.png"--活动页JPG
         ]-
       },*/
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals(Dev.Ins().getContentTag())) {
                        parseImageUrls(reader);
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("c", "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps string elements in order and skips others; imgUrls is not cleared here, so it
     * accumulates across calls within one parseResponse.
     */
    public final void parseImageUrls(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.STRING.equals(jtk)) {
                    String url = reader.nextString();
                    imgUrls.add(url);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("c", "");
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }

    /**
     * As in parseImages, only the list under the content-tag key is read, through parseNoticeList.
     */
    public final void parseNotice(JsonReader reader) {
        /*"notice": {
        	"zh-cn": [
        		{
				"time": "1546855102233",  --更新时间,十三位时间戳
				"txt": "公告11"--公告文字
        	},
        	{
			"time": "1546850100000",
			"txt": "公告2"
        	}
        ]
        },*/
        /*公告有多条，app只用到一条，保留最后解析的一条。*/
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals(Dev.Ins().getContentTag())) {
                        parseNoticeList(reader);
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("c", "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every element is handed to parseNoticeItem, so each item overwrites noticeTime and
     * noticeText in turn.
     */
    public final void parseNoticeList(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                parseNoticeItem(reader);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("c", "");
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Reads one notice object; time arrives as a string parsed with Long.valueOf, and a value that
     * does not parse leaves noticeTime unchanged. An item missing "time" or "txt" keeps the value
     * set by an earlier item.
     */
    public final void parseNoticeItem(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals("time")) {
                        try {
                            noticeTime = Long.valueOf(reader.nextString());
                        } catch (Exception e) {

                        }
                    } else if (name.equals("txt")) {
                        noticeText = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("c", "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }
}
