package com.solvomex.position.net;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.solvomex.position.bean.eventbus.PayEvent;
import com.solvomex.position.json.JsonUtils;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.common.vo.OrderVO;
import com.solvomex.position.net.net.constants.PayTypeEnum;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Hands a server order to the payment app. Failures to start are posted as a failed PayEvent;
 * WeChat's answer comes back through WXPayEntryActivity, Alipay's is posted here. Whether the
 * order is paid is decided by polling the server, not by these events.
 */
public class PayDao {

    private static final String ALIPAY_SUCCESS = "9000";
    private static final String ALIPAY_CANCELLED = "6001";

    private static final PayDao INSTANCE = new PayDao();

    private volatile IWXAPI api;
    private volatile WeakReference<Activity> activity = new WeakReference<>(null);

    private PayDao() {
    }

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    /**
     * The Activity Alipay runs in; null on leaving the pay screen. Only weakly held.
     */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void pay(OrderVO order, PayTypeEnum type) {
        if (order == null || type == null) {
            post(false, order == null ? null : order.getOrderNo(), "订单错误");
        } else if (type == PayTypeEnum.WXPAY_APP) {
            payByWx(order);
        } else {
            payByAlipay(order);
        }
    }

    private void payByWx(OrderVO order) {
        IWXAPI wxApi = api;
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            post(false, order.getOrderNo(), "未安装微信");
            return;
        }
        WxPayInfo info = null;
        try {
            info = JsonUtils.fromJson(order.getPayInfo(), WxPayInfo.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (info == null) {
            post(false, order.getOrderNo(), "支付信息错误");
            return;
        }
        PayReq req = new PayReq();
        req.appId = info.appId;
        req.partnerId = info.partnerId;
        req.prepayId = info.prepayId;
        req.packageValue = info.packageValue;
        req.nonceStr = info.nonceStr;
        req.timeStamp = info.timeStamp;
        req.sign = info.sign;
        req.extData = order.getOrderNo();
        if (!wxApi.sendReq(req)) {
            post(false, order.getOrderNo(), "调起微信支付失败");
        }
    }

    private void payByAlipay(final OrderVO order) {
        final Activity payActivity = activity.get();
        if (payActivity == null) {
            post(false, order.getOrderNo(), "支付失败");
            return;
        }
        AppExecutors.runNetworkIO(() -> {
            Map<String, String> result = null;
            try {
                result = new PayTask(payActivity).payV2(order.getPayInfo(), true);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            String status = result == null ? null : result.get("resultStatus");
            if (ALIPAY_SUCCESS.equals(status)) {
                post(true, order.getOrderNo(), "支付成功");
            } else {
                String memo = result == null ? null : result.get("memo");
                if (TextUtils.isEmpty(memo)) {
                    memo = ALIPAY_CANCELLED.equals(status) ? "支付已取消" : "支付失败";
                }
                post(false, order.getOrderNo(), memo);
            }
        });
    }

    private static void post(boolean success, String orderNo, String msg) {
        EventBus.getDefault().post(new PayEvent(success, orderNo, msg));
    }

    /**
     * WeChat part of OrderVO.payInfo (a JSON object text).
     */
    private static class WxPayInfo {
        String appId;
        String partnerId;
        String prepayId;
        String packageValue;
        String nonceStr;
        String timeStamp;
        String sign;
    }
}
