/*
 * Base activity that applies a stored language to its context, forwards connectivity broadcasts to
 * an overridable hook, swaps fragments into one container and rescales horizontal density on every
 * getResources call. The receiver is created in onCreate, registered in onStart and unregistered
 * by stopActivity. stopActivity and release each run their body only once, guarded by execStopped
 * and execDestroyed, so exitApp can run both early and the later onStop and onDestroy calls return
 * at once. Subclasses react through onNetworkChanged, onStopped and onReleased, which do nothing
 * here.
 */
package com.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;

import app.fragment2.FragmentStack;
import app.focus.FocusAnimator;

import java.lang.reflect.Field;
import java.util.ArrayList;

import utils.AppMain;

public class BaseActivity extends FragmentActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    public Handler handler;
    public boolean actRestarted;
    /**
     * Holds a back-reference to this activity until release() clears it; after that, broadcasts
     * are ignored.
     */
    public ConnectivityReceiver mReceiver;
    /**
     * Reset in onStart, so an activity that was stopped and started again unregisters its receiver
     * again on the next stop.
     */
    public boolean execStopped;
    /**
     * Set by release() and never reset, so release runs its body at most once per instance.
     */
    public boolean execDestroyed;

    /**
     * Id of the view whose fragment both changeFragment overloads replace.
     */
    public int containerViewId;

    @Override
    public void attachBaseContext(Context newBase) {
        MLog.d(TAG, "attachBaseContext");
        // The base context is wrapped with the locale from the string AppAdapter.getStr returns
        // for the app_language resource string, so resources loaded through this activity use that
        // language.
        super.attachBaseContext(FocusAnimator.setLocale(newBase,AppAdapter.getInstance(newBase).getStr(AppMain.res().getString(R.string.app_language))));
    }

    public boolean isActRestarted() {
        return actRestarted;
    }

    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        public BaseActivity activity;

        public ConnectivityReceiver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // release() nulls the activity, so a broadcast arriving afterwards is dropped instead
            // of reaching a released activity.
            if (activity == null) return;
            String action = intent.getAction();
            MLog.d(TAG, "action = " + action);
            // Only the connectivity action is forwarded; the locale action that onStart also
            // registers is only logged.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                activity.onNetworkChanged(com.rendara.utils.Utils.isNetAvailable(context));
            }
        }
    }

    /**
     * Hook called with the result of Utils.isNetAvailable on each connectivity broadcast while the
     * receiver is registered.
     */
    public void onNetworkChanged(boolean isAvailable) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new ConnectivityReceiver(this);
        actRestarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        execStopped = false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void changeFragment(Fragment fragment) {
        // Records the fragment in the shared FragmentStack before the replace is committed.
        FragmentStack.getInstance().addFragment(fragment);
        // containerViewId must be set by the subclass before this is called; replace() rejects zero.
        // The replace is added to the back stack without a name.
        getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void changeFragment(Fragment fragment,boolean fakeAdd) {
        FragmentStack.getInstance().addFragment(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With fakeAdd false the replace is not put on the back stack, so Back will not bring the
        // previous fragment back.
        if (fakeAdd) {
            // add to the back stack without a name
            transaction.addToBackStack(null);
        }
        // replace the fragment in the container
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopActivity();
    }

    public void stopActivity() {
        // Prevents a second unregisterReceiver for the same registration, which would throw, for
        // example when exitApp has already stopped the activity and onStop follows.
        if(execStopped ) return ;
        execStopped = true;
        unregisterReceiver(mReceiver);
        onStopped();
    }


    public void onStopped() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    public void release() {
        if(execDestroyed) return ;
        execDestroyed = true;
        // Nothing in this class assigns handler; release only clears it, so getHandler returns
        // null afterwards.
        handler = null ;
        if (mReceiver != null) {
            // Cutting the receiver's back-reference makes a late broadcast return early in
            // onReceive.
            mReceiver.activity = null;
            mReceiver = null;
        }
        onReleased() ;
    }

    public void exitApp(){
        // Stopping first unregisters the receiver while mReceiver is still set; release then nulls
        // it.
        stopActivity();
        release();
    }

    public void onReleased() {
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        // scale xdpi with the screen height: 72 for every 720 pixels
        float nowXdpi = resources.getDisplayMetrics().heightPixels * 72f / 720;
        // For example heightPixels 1080 gives 108 and 720 gives 72; the application context's
        // metrics receive the same value.
        resources.getDisplayMetrics().xdpi = nowXdpi;
        AppMain.ctx().getResources().getDisplayMetrics().xdpi = nowXdpi;
        // The DisplayMetrics fields are looked up by reflection only once and kept in FocusAnimator.metricsFields; later
        // calls just write the new xdpi into the cached fields.
        if (FocusAnimator.metricsFields == null) {
            // collect the DisplayMetrics fields of the Resources class and its superclasses once
            FocusAnimator.metricsFields = new ArrayList<>();
            // Walks from the concrete Resources class up through its superclasses; the walk ends
            // early at a class that declares no fields.
            for (Class clazz = resources.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                Field[] declaredFields = clazz.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (Field field : declaredFields) {
                        // The test admits fields typed DisplayMetrics or any supertype of it, such
                        // as Object; getMetricsFromField returns null when the held value is not a
                        // DisplayMetrics, so only fields actually holding one are cached.
                        if (!field.getType().isAssignableFrom(DisplayMetrics.class)) continue;
                        field.setAccessible(true);
                        final DisplayMetrics dpi = getMetricsFromField(field, resources);
                        if (dpi != null) {
                            FocusAnimator.metricsFields.add(field);
                            dpi.xdpi = nowXdpi;
                        }
                    }
                } else {
                    break;
                }
            }
            // On this first call the fields were already updated during the scan, so it returns
            // without running the loop below.
            return resources;
        }
        // The cached list is static, so fields found on the first activity's Resources class are
        // reused for later activities.
        for (Field field : FocusAnimator.metricsFields) {
            try {
                // A null value is skipped, and a failing read is caught so the remaining fields
                // are still updated.
                final DisplayMetrics dpi = (DisplayMetrics) field.get(resources);
                if (dpi == null) {
                    continue;
                }
                dpi.xdpi = nowXdpi;
            } catch (Exception e) {
                String error = "applyMetricsFields: " + e;
            }
        }
        return resources;
    }

    private DisplayMetrics getMetricsFromField(Field field, Resources resources) {
        DisplayMetrics metrics = null;
        try {
            // The cast sits inside the try, so a field holding another type yields null rather
            // than an exception.
            metrics = (DisplayMetrics) field.get(resources);
        } catch (Exception e) {
            String error = "getMetricsFromField: " + e;
        }
        return metrics;
    }
}
