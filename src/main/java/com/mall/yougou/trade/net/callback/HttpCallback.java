/*
 * Adapts Retrofit's callback to the app's response model. A body whose isSuccess() is true reaches
 * onSuccess. A body that reports failure has its msg shown as a toast and then reaches onFailed. A
 * missing body or a transport error is classified and passed to onError. Unless a hook throws,
 * onFinish runs once per call, after whichever branch ran.
 */
package com.mall.yougou.trade.net.callback;

import android.util.Log;

import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.utils.NetworkUtil;
import com.mall.yougou.trade.widget.ToastDialog;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class HttpCallback <T extends BaseResp> implements Callback<T> {

    public abstract void onSuccess(T resp);

    public void onFailed(T resp) { }

    public void onFinish() { }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Retrofit returns a null body for non-2xx statuses as well as for empty replies, so both
        // go to onFailure as a parse error, which runs onFinish itself.
        T resp = response.body();
        if(resp != null){
            if(resp.isSuccess()){
                onSuccess(resp);
            }else{
                ToastDialog.toast(resp.msg);
                onFailed(resp);
            }
        }else{
            onFailure(call, new ParseException("", 0));
            // Returning here keeps onFinish from running a second time after onFailure.
            return;
        }

        onFinish();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Stays empty when the throwable matches none of the cases below, and onError then
        // receives an empty code.
        String errorCode = "";
        // Connectivity is checked first, so any failure while offline, even a timeout, is reported
        // as NO_NETWORK.
        if(!NetworkUtil.isConnected() || t instanceof UnknownHostException){//无网络
            errorCode = "NO_NETWORK";
        }else if(t instanceof SocketTimeoutException || t instanceof HttpException){//请求超时
            errorCode = "HTTP_ERROR";
        }else if(t instanceof ParseException || t instanceof JSONException){//数据解析错误
            errorCode = "DATA_PARSE_ERROR";
        }

        Log.e("onFailure", errorCode + " == " + t.getMessage());
        onError(errorCode, t.getMessage());

        onFinish();
    }

    public void onError(String errorCode, String error){
        if("NO_NETWORK".equals(errorCode)){
        }
    }
}
