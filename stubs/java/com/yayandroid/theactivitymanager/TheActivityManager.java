/*
 * Stand-in for TheActivityManager (com.yayandroid), which no registry serves: tracks the activity
 * in front through the application's lifecycle callbacks. Only the members the app calls.
 */
package com.yayandroid.theactivitymanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Configure unregisters first, so repeated calls register once; creating or resuming sets the
 * current activity, and destroying that same activity clears it.
 */
public class TheActivityManager implements Application.ActivityLifecycleCallbacks {
    private static TheActivityManager instance;

    private Activity currentActivity;

    public static TheActivityManager getInstance() {
        if (instance == null) {
            instance = new TheActivityManager();
        }
        return instance;
    }

    public void configure(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
