// Stand-in for the Alipay SDK's PayTask (billing): never talks to any server; payV2 answers
// "not paid" (resultStatus 6001, cancelled by the user) unless a test has called setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_CANCELLED = "6001";

    private static volatile String testResultStatus = STATUS_CANCELLED;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the resultStatus later payV2 calls answer ("9000" = paid, "6001" = cancelled). */
    public static void setTestResult(String resultStatus) {
        testResultStatus = resultStatus == null ? STATUS_CANCELLED : resultStatus;
    }

    /**
     * payV2 ignores orderInfo and showLoading and shows no payment screen here, while Alipay's
     * PayTask runs the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", STATUS_PAID.equals(status) ? "处理成功" : STATUS_CANCELLED.equals(status) ? "用户取消" : "");
        result.put("result", "");
        return result;
    }
}
