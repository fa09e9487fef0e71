/*
 * Stand-in for TheActivityManager's ActivityExtra (com.yayandroid), which no registry serves: one
 * key and value that ActivityTransporter carries to the next activity.
 */
package com.yayandroid.theactivitymanager;

public class ActivityExtra {
    private final String key;
    private final String value;

    public ActivityExtra(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
