package com.mall.yougou.trade.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mall.yougou.trade.BaseApplication;

public class NetworkUtil {

    /**
     * Whether the device has a connected network; true while the application context is unknown.
     */
    public static boolean isConnected() {
        Context context = BaseApplication.getAppContext();
        if (context == null) return true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
