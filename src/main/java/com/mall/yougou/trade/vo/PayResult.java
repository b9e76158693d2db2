/*
 * Keeps the "resultStatus" entry of the raw result map and drops the other entries.
 */
package com.mall.yougou.trade.vo;

import java.util.Map;

/**
 * 支付宝支付结果，由PayTask.payV2返回的Map构建
 */
public class PayResult {

    /**
     * 结果码，9000为支付成功
     */
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
