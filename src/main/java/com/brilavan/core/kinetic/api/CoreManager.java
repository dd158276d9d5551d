/*
 * Holds the SDK's application Context and the Activity most recently created or resumed. init
 * stores both and registers lifecycle callbacks that keep currentActivity up to date and clear it
 * when that Activity is destroyed. getContext returns null until init has run, and other SDK
 * classes read this Context for preferences and package data.
 */
package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * SDK入口：游戏在首个Activity中调用init(activity)
 */
public class CoreManager {
    private static CoreManager instance;
    private Context context;
    private Activity currentActivity;

    public static CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        currentActivity = activity;
        // A repeat init from the same application only updates currentActivity, so the lifecycle
        // callbacks are registered only once.
        if (context == activity.getApplicationContext()) {
            return;
        }
        context = activity.getApplicationContext();
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                currentActivity = a;
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                currentActivity = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Clear only when the destroyed Activity is the tracked one, because a newer
                // Activity may already have replaced it.
                if (currentActivity == a) {
                    currentActivity = null;
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
