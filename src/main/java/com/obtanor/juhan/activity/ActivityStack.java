/*
 * Keeps one synchronized, app-wide list of live activities in the order they were pushed;
 * finishAll finishes each one not already finishing and then empties the list.
 */
package com.obtanor.juhan.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first: each screen adds itself when created and removes
 * itself when destroyed; finishAll closes every one still open.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        // The loop walks a copy, so it does not depend on removals made while it runs; the later
        // clear means removeActivity calls from finished screens find nothing to remove.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
