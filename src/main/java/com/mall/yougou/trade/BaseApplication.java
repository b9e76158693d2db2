package com.mall.yougou.trade;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    /**
     * Set once the application is created; read by the interceptors, ToastDialog and Utils.
     */
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return applicationContext;
    }
}
