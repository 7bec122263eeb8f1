/*
 * Wraps the default SharedPreferences of a context behind one shared instance: getInstance builds
 * it, the constructor stores the preferences and a single editor in static fields, and every get
 * and save method goes through them. Saves are applied asynchronously with apply(). Lists are
 * flattened to strings (hosts joined with ';', image URLs split on newlines), and objects are
 * stored as Base64 of their Java serialization. destroy clears the static fields, and the next
 * getInstance call builds a fresh instance.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppAdapter {
    public final String TAG = AppAdapter.class.getSimpleName();
    public static SharedPreferences preferences = null;
    public static SharedPreferences.Editor editor = null;
    public static AppAdapter appAdapter = null;

    /**
     * preferences and editor are static, so every construction overwrites the ones all existing
     * instances use.
     */
    public AppAdapter(Context ctx) {
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = preferences.edit();
    }

    public static AppAdapter getInstance(final Context ctx) {
        // Also rebuilds when preferences is null, which is the state destroy() leaves behind.
        if (appAdapter == null || preferences == null) {
            synchronized (AppAdapter.class) {
                if (appAdapter == null || preferences == null)
                    appAdapter = new AppAdapter(ctx);
            }
        }

        return appAdapter;
    }

    /**
     * An empty or null key returns false without touching preferences, and a missing key also
     * gives false.
     */
    public boolean getB(final String key) {
        boolean b = false;
        if (!TextUtils.isEmpty(key))
            b = preferences.getBoolean(key, false);

        return b;
    }

    public List<String> getHost() {
        List<String> hosts = new ArrayList<>();
        // Example: a saved "a.com;b.com;" splits to [a.com, b.com], because split drops the
        // trailing empty piece; a missing or empty value gives an empty list, never null.
        String h = preferences.getString(VAL.HOST_KEY, null);
        if (!TextUtils.isEmpty(h)) {
            String[] ss = h.split(";");
            for (String s : ss)
                hosts.add(s);
        }

        return hosts;
    }

    /**
     * Unlike getHost, this returns null when nothing is stored; otherwise lines are trimmed and
     * blank ones dropped, so "x\n\n y " gives [x, y].
     */
    public List<String> getImgUrls() {
        String s = preferences.getString(VAL.KEY_IMG_URLS, null);

        if (TextUtils.isEmpty(s))
            return null;

        List<String> urls = new ArrayList<>();

        String[] strings = s.split("\n");

        for (String ss : strings) {
            ss = ss.trim();
            if (!TextUtils.isEmpty(ss))
                urls.add(ss);
        }

        return urls;
    }

    /**
     * -1 stands for both an empty key and a missing entry, so a stored -1 cannot be told apart
     * from absence.
     */
    public int getInt(final String key) {
        int i = -1;
        if (!TextUtils.isEmpty(key))
            i = preferences.getInt(key, i);

        return i;
    }

    /**
     * Same -1 convention as getInt.
     */
    public long getLong(final String key) {
        long i = -1;
        if (!TextUtils.isEmpty(key))
            i = preferences.getLong(key, i);

        return i;
    }

    /**
     * A missing key decodes to an empty byte array, which makes the ObjectInputStream constructor
     * throw; that and any other failure print the stack trace and return null.
     */
    public Object getObj(final String key) {
        try {
            byte[] mobileBytes = Base64.decode(preferences.getString(key, ""), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream bis = new ObjectInputStream(bais);
            return bis.readObject();
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    public String getStr(final String key) {
        String s = null;

        if (!TextUtils.isEmpty(key))
            s = preferences.getString(key, s);

        return s;
    }

    public boolean keyExists(final String key) {
        boolean exists = false;

        if (!TextUtils.isEmpty(key))
            exists = preferences.contains(key);

        return exists;
    }

    public void remove(final String key) {
        if (!TextUtils.isEmpty(key)) {
            editor.remove(key);
            editor.apply();
        }
    }

    public void saveB(final String key, final boolean b) {
        if (!TextUtils.isEmpty(key)) {
            editor.remove(key);
            editor.putBoolean(key, b);
            editor.apply();
        }
    }

    /**
     * Writes a ';' after every host, including the last, which getHost's split tolerates; an empty
     * list stores "" and reads back as an empty list.
     */
    public void saveHost(List<String> hosts) {
        editor.remove(VAL.HOST_KEY);

        StringBuilder sb = new StringBuilder();
        int len = hosts.size();
        for (int i = 0; i < len; i++)
            sb.append(hosts.get(i)).append(";");

        editor.putString(VAL.HOST_KEY, sb.toString());
        editor.apply();
    }

    public void saveInt(final String key, final int i) {
        if (!TextUtils.isEmpty(key)) {
            editor.remove(key);
            editor.putInt(key, i);
            editor.apply();
        }
    }

    public void saveLong(final String key, final long i) {
        if (!TextUtils.isEmpty(key)) {
            editor.remove(key);
            editor.putLong(key, i);
            editor.apply();
        }
    }

    /**
     * Returns false if serialization throws, for example on an object that is not Serializable,
     * and in that case the stored value is left untouched; getObj reverses the Base64 encoding and
     * the serialization.
     */
    public boolean saveObj(final String key, Object obj) {
        boolean b = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new ObjectOutputStream(baos).writeObject(obj);
            editor.remove(key);
            editor.putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
            editor.apply();
        } catch (Exception e) {
            b = false;
        }

        return b;
    }

    /**
     * An empty or null s only removes the key, so getStr later returns null for it.
     */
    public void saveStr(final String key, final String s) {
        if (!TextUtils.isEmpty(key)) {
            editor.remove(key);
            if (!TextUtils.isEmpty(s))
                editor.putString(key, s);
            editor.apply();
        }
    }

    /**
     * Only the static references are cleared and the stored preferences stay; an instance kept
     * from before sees null fields, so callers go back through getInstance.
     */
    public void destroy() {
        editor = null;
        preferences = null;
        appAdapter = null;
    }
}
