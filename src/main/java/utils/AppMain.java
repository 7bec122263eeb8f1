/*
 * Application subclass that stores itself as a static context in onCreate and registers an
 * activity tracker. The tracker counts started activities. When that count drops to zero or starts
 * again from zero, it sets the shared isBackground flag and VodLoader's inBackground flag to
 * match. ctx() and res() depend on onCreate having run first.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.rendara.utils.MLog;

import app.vod.VodLoader;

public class AppMain extends Application {

    public static Context ctx;
    public static boolean isBackground;

    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        public int startedCount = 0;
        /**
         * Goes below zero for each stop caused by a configuration change. The matching restart
         * moves it back toward zero instead of counting as a new start.
         */
        public int pendingConfigChanges = 0;

        public ActivityTracker() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MLog.d(activity.toString(), "onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MLog.d(activity.toString(), "onActivityStarted");
            // Checked before either counter changes, so the first start, or the first after every
            // activity stopped, marks the app as foreground.
            if (startedCount <= 0) {
                // 说明应用进入前台

                isBackground = false;
                VodLoader.getInstance().inBackground = false;
            }
            // Example: rotating the only activity stops it with isChangingConfigurations true, so
            // pendingConfigChanges becomes -1 and startedCount stays 1. The restart returns
            // pendingConfigChanges to 0 and leaves startedCount at 1, so the app is never marked
            // as background.
            if (pendingConfigChanges < 0) {
                ++pendingConfigChanges;
            } else {
                startedCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MLog.d(activity.toString(), "onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MLog.d(activity.toString(), "onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MLog.d(activity.toString(), "onActivityStopped");
            if (activity.isChangingConfigurations()) {
                --pendingConfigChanges;
                MLog.d(activity.toString(), "activity configs change");
            } else {
                startedCount--;
                // Reaching zero through a stop that is not a configuration change means no started
                // activity remains.
                if (startedCount <= 0) {
                    // 说明应用进入后台
                    MLog.d(activity.toString(), "is background");
                    isBackground = true;

                    VodLoader.getInstance().inBackground = true;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            MLog.d(activity.toString(), "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MLog.d(activity.toString(), "onActivityDestroyed");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;

        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static Context ctx() {
        return ctx;
    }
    public static Resources res() {
        return ctx.getResources();
    }

    public static boolean isBackground() {
        return isBackground;
    }

}
