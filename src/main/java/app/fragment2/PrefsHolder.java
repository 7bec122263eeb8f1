/*
 * Holds a context and the default SharedPreferences taken from it when the object is built.
 */
package app.fragment2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHolder {

    public Context context;
    public SharedPreferences prefs;

    public PrefsHolder(Context ctx) {
        context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
