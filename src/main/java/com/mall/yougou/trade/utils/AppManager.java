package com.mall.yougou.trade.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, in the order they were created (BaseActivity registers them).
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity except the given one.
     */
    public void removeAllExceptOne(Activity keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
