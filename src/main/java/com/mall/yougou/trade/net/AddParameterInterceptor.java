/*
 * Adds the user token to each OkHttp request as an "Authori-zation" header. The token comes from
 * UserConstant.userToken, and DataSaver is the fallback.
 */
package com.mall.yougou.trade.net;

import android.text.TextUtils;

import com.mall.yougou.trade.BaseApplication;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.utils.UserConstant;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 * 功能：所有接口自动添加UserToken
 */
public class AddParameterInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = UserConstant.userToken;
        // If the cached token is empty, it is loaded from DataSaver and cached back, so later
        // requests skip storage. The load is skipped while applicationContext is null. If both
        // sources are empty, the request goes out without the header.
        if (TextUtils.isEmpty(token) && BaseApplication.applicationContext != null) {
            token = DataSaver.getInstance(BaseApplication.applicationContext).getUserToken();
            UserConstant.userToken = token;
        }
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("Authori-zation", token);
        }
        return chain.proceed(builder.build());
    }
}
