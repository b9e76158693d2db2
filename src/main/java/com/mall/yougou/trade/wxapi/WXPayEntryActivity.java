/*
 * Receives the WeChat SDK's callback intent and turns a payment response into an EventBusData
 * post. The view-less activity builds the API object, hands it the intent so the SDK calls back
 * onResp, and closes. onNewIntent repeats the hand-over with the reused API object for an instance
 * that is still alive.
 */
package com.mall.yougou.trade.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mall.yougou.trade.utils.EventBusData;
import com.mall.yougou.trade.utils.WechatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调：把支付结果以EventBusData(CODE_WECHAT_PAY_RESULT)发给支付页，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatUtil.APP_ID);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent that was actually handled.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-payment responses post nothing.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        EventBusData data = new EventBusData();
        data.code = EventBusData.CODE_WECHAT_PAY_RESULT;
        // Only ERR_OK counts as success; cancellations and errors give false.
        data.result = resp.errCode == BaseResp.ErrCode.ERR_OK;
        if (!data.result) {
            // The SDK's error text is attached only on failure; on success the message is left as
            // the new object had it.
            data.message = resp.errStr;
        }
        EventBus.getDefault().post(data);
    }
}
