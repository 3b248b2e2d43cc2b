/*
 * Keeps a static list of open activities so they can be closed together. finishAll walks a copy,
 * so the loop is unaffected if the list changes while activities are finishing.
 */
package com.velvozo.oto.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 BaseActivity，用于一次关闭下单流程的页面
 */
public class ActivityCollector {
    /**
     * Static, so entries outlive any single screen; an activity leaves the list only through
     * removeActivity or finishAll.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finishActivity(activity);
        }
        // Cleared afterwards, so entries whose onDestroy has not yet run are dropped at once.
        activities.clear();
    }

    /**
     * activity 可以为 null 或已经在关闭
     */
    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
