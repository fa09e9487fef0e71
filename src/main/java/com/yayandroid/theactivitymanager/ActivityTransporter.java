/*
 * Holds a target class and an ordered list of key/value string extras; addExtra returns the same
 * object, so calls can be chained before reading both back.
 */
package com.yayandroid.theactivitymanager;

import java.util.ArrayList;

public class ActivityTransporter {

    private Class<?> toClazz;
    private ArrayList<ActivityExtra> extras;

    public ActivityTransporter(Class<?> toClazz) {
        this.toClazz = toClazz;
    }

    public ActivityTransporter addExtra(String key, String value) {
        if (extras == null) {
            extras = new ArrayList<>();
        }

        extras.add(new ActivityExtra(key, value));
        return this;
    }

    public Class<?> toClazz() {
        return toClazz;
    }

    /**
     * Returns null until addExtra has been called at least once, because the list is only created
     * on the first add.
     */
    public ArrayList<ActivityExtra> getExtras() {
        return extras;
    }
}
