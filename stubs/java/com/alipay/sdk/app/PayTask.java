// Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask): a billing service that takes the signed
// order string and cannot complete a payment here, so it never answers paid: resultStatus 4000
// (payment failed), an empty result and a memo saying why.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", TextUtils.isEmpty(orderInfo) ? "订单信息为空" : "支付宝支付不可用，订单未支付");
        return result;
    }
}
