// Stand-in for the Alipay SDK: PayTask, the payment sheet. No payment can be made here, so by
// default the user is taken to have cancelled (resultStatus 6001). A test may pick the outcome of
// the next pay call with setNextResultStatus; it applies to that one call only.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus;
    private static String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Sets the resultStatus ("9000", "8000", "4000", "6001", "6002") of the next pay call. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /** The orderInfo of the last pay call, or null. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    private static synchronized String takeResultStatus(String orderInfo) {
        lastOrderInfo = orderInfo;
        String status = nextResultStatus;
        nextResultStatus = null;
        if (status == null) {
            status = (orderInfo == null || orderInfo.isEmpty()) ? "4000" : "6001";
        }
        return status;
    }

    /**
     * Returns "resultStatus={S};result={R};memo={M}". An empty orderInfo fails (4000) unless a
     * status was set; result echoes orderInfo only on 9000.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = takeResultStatus(orderInfo);
        String result = "9000".equals(status) && orderInfo != null ? orderInfo : "";
        return "resultStatus={" + status + "};result={" + result + "};memo={" + memo(status) + "}";
    }

    private static String memo(String status) {
        if ("9000".equals(status)) {
            return "支付成功";
        } else if ("8000".equals(status)) {
            return "正在处理中";
        } else if ("4000".equals(status)) {
            return "订单支付失败";
        } else if ("6001".equals(status)) {
            return "用户取消";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        }
        return "";
    }
}
