package com.mall.yougou.trade.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance behind ShopApi. The system property "shop.host" points the app at another
 * server (e.g. the shop server's stand-in on this machine); otherwise ApiConstant.BASE_HOST.
 */
public class HttpRequest {

    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized Retrofit retrofit() {
        String host = System.getProperty("shop.host", ApiConstant.BASE_HOST);
        if (retrofit == null || !host.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new AddParameterInterceptor())
                    .addInterceptor(InterceptorUtil.LogInterceptor())
                    .build();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(host + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on a device.
                    .callbackExecutor(mainHandler::post)
                    .build();
            baseUrl = host;
        }
        return retrofit;
    }
}
