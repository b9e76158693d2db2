/*
 * Sends requests to the installed WeChat app through its open SDK. Each public method builds an
 * IWXAPI from APP_ID and checks that WeChat is installed, showing a toast and stopping if it is
 * not. It then sends one request: an auth request with the user-info scope, the caller's PayReq,
 * or a webpage share to a chat session with the app icon as thumbnail.
 */
package com.mall.yougou.trade.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.widget.ToastDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信
 */
public class WechatUtil {

    /**
     * Every method here creates its API client with this id.
     */
    public static final String APP_ID ="YOUR_WECHAT_APP_ID";


    public static void loginWithWechat(Context context) {

        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context,WechatUtil.APP_ID);

        if (!msgApi.isWXAppInstalled()) {
            ToastDialog.toast("请下载安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        boolean isSuccess = msgApi.sendReq(req);
        // sendReq returning false is shown to the user as a failed login attempt.
        if (!isSuccess) {
            ToastDialog.toast("微信授权登录失败，请稍候再试");
        }

    }

    public static void payWithWechat(Context context, PayReq payReq) {
        // A null request stops before any WeChat call is made.
        if (null == payReq) {
            ToastDialog.toast("支付遇到问题，请稍等");
            return ;
        }

        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WechatUtil.APP_ID);
        if (!msgApi.isWXAppInstalled() ) {
            ToastDialog.toast("请下载安装微信");
            return;
        }
        // The return value of sendReq is not checked here, unlike in loginWithWechat.
        msgApi.sendReq(payReq);
    }

    /**
     * 微信分享
     */
    public static void shareWithWeChat(Context context){
        if (context == null){
            return;
        }
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WechatUtil.APP_ID);

        if (!msgApi.isWXAppInstalled()) {
            ToastDialog.toast("请下载安装微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://www.shop.example/download.html";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "优购App分享";
        msg.description = "优购App分享";

        // The app icon is JPEG-compressed at quality 95 to fill the share thumbnail bytes.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_ubuy);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, baos);

        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the share to a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        msgApi.sendReq(req);
    }

    public static String buildTransaction(final String type) {
        // Tags each request with its type followed by the current millis, for example webpage plus
        // the time. A null type gives just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                (type + System.currentTimeMillis());
    }
}
