/*
 * Builds an OkHttp logging interceptor at BODY level, so full request and response bodies are
 * logged. Each message goes to Logcat under the tag "Http" only when the running app is marked
 * debuggable.
 */
package com.mall.yougou.trade.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.mall.yougou.trade.BaseApplication;

import okhttp3.logging.HttpLoggingInterceptor;

public class InterceptorUtil {
    /**
     * 打印请求与返回的信息（仅在可调试的构建中输出）
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        // The debuggable check runs for each message, so at BODY level bodies are still read even
        // when nothing is printed.
        return new HttpLoggingInterceptor(message -> {
            if (isDebuggable()) {
                Log.e("Http", "log:" + message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);

    }

    private static boolean isDebuggable() {
        Context context = BaseApplication.applicationContext;
        // This returns false while BaseApplication.applicationContext is unset, so nothing is
        // logged before then.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

}
