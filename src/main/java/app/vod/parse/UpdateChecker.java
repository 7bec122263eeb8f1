/*
 * Looks for a newer build of this app in a JSON list of versions. The constructor reads the
 * installed versionCode. parseVersionList walks the top-level array with a streaming JsonReader
 * and passes each object to parseVersionItem. That method keeps an entry's url and integer version
 * when its package_name matches this app and the version is above currentVersionCode. Each entry
 * is compared with the installed code, not with the best entry so far, so the last entry that
 * qualifies decides latestUrl and latestVersion.
 */
package app.vod.parse;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.MLog;

import java.io.IOException;
import java.io.StringReader;

import utils.AppMain;

public class UpdateChecker {
    public String packageName = AppMain.ctx().getPackageName();
    /**
     * Stays 0 if the package lookup fails. Any matching entry with a positive version then counts
     * as newer.
     */
    public int currentVersionCode = 0;
    /**
     * Set only by parseVersionItem. latestUrl stays null and latestVersion stays 0 until an entry
     * qualifies.
     */
    public String latestUrl;
    public int latestVersion;

    public UpdateChecker() {
        try {
            PackageInfo info = AppMain.ctx().getPackageManager().getPackageInfo(packageName, 0);
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }


    /**
     * Returns at once for null or empty input. An IOException, including malformed JSON, ends the
     * walk, and entries already read keep their effect.
     */
    public void parseVersionList(String verListJson) {

        if (TextUtils.isEmpty(verListJson)) return;

        StringReader stringReader = new StringReader(verListJson);
        JsonReader jsonReader = new JsonReader(stringReader);
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken mayBeItem = jsonReader.peek();
                MLog.d("c", "parse " + mayBeItem);
                if (JsonToken.BEGIN_OBJECT.equals(mayBeItem)) {
                    parseVersionItem(jsonReader);
                } else {
                    // Elements that are not objects, such as numbers or strings, are skipped
                    // whole.
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ending the array and closing both readers run even after an error. Their own
            // failures are swallowed.
            try {
                jsonReader.endArray();
            } catch (Exception e) {

            }
            try {
                jsonReader.close();
            } catch (Exception e) {

            }
            try {
                stringReader.close();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Reads url, version and package_name as strings and skips any other key whole. nextString
     * also accepts a JSON number, so "version": 12 reads as "12".
     */
    public final void parseVersionItem(JsonReader jsonReader) {
        String url = null;
        String version_name = null;
        String pkg_name = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken next = jsonReader.peek();
                MLog.d("c", "parseItem " + next);
                if (JsonToken.NAME.equals(next)) {
                    String name = jsonReader.nextName();
                    if (name.equals("url")) {
                        url = jsonReader.nextString();
                    } else if (name.equals("version")) {
                        version_name = jsonReader.nextString();
                    } else if (name.equals("package_name")) {
                        pkg_name = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // a broken item is ignored as a whole
            url = null;
            version_name = null;
            pkg_name = null;
        } finally {
            try {
                // Skips what an error left unread, then consumes the closing brace, so the outer
                // loop resumes at the next element.
                while (jsonReader.hasNext()) {
                    jsonReader.skipValue();
                }
                jsonReader.endObject();
            } catch (Exception e) {

            }
        }
        // All three fields must be present, and package_name must equal this app's package, before
        // any version is compared.
        boolean valid = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(version_name) && !TextUtils.isEmpty(pkg_name) && pkg_name.equals(packageName);
        if (valid) {
            try {
                // A version that is not a whole number, such as "1.2", throws here and the entry
                // is ignored. With currentVersionCode 12, "13" is taken and "12" is not.
                int latestVersionCode = Integer.valueOf(version_name);
                if (latestVersionCode > currentVersionCode) {
                    this.latestUrl = url;
                    this.latestVersion = latestVersionCode;
                }
            } catch (Exception e) {

            }
        }
    }
}
