/*
 * Singleton that starts the payment for an order the server has already created. pay() routes
 * WeChat app orders to the WeChat SDK and every other type to Alipay. The WeChat API and the
 * current Activity are injected through setters and shared across calls, so setApi must run before
 * a WeChat payment and setActivity before an Alipay one. Alipay runs blocking on a network I/O
 * executor, and its outcome is posted as a PayEvent carrying the order number.
 */
package com.solvomex.position.net;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.solvomex.position.bean.eventbus.PayEvent;
import com.solvomex.position.json.JsonUtils;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.common.vo.OrderVO;
import com.solvomex.position.net.net.constants.PayTypeEnum;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Hands a server order to the payment app. Failures to start are posted as a failed PayEvent;
 * WeChat's answer comes back through WXPayEntryActivity, Alipay's is posted here. Whether the
 * order is paid is decided by polling the server, not by these events.
 */
public class PayDao {

    /**
     * Alipay's resultStatus for a completed payment. Every other status is posted as a failure
     * carrying Alipay's memo text.
     */
    private static final String ALIPAY_SUCCESS = "9000";

    private static final PayDao INSTANCE = new PayDao();

    private IWXAPI api;
    private Activity activity;

    private PayDao() {
    }

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    /**
     * The Activity Alipay runs in; null on leaving the pay screen.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void pay(OrderVO order, PayTypeEnum type) {
        if (type == PayTypeEnum.WXPAY_APP) {
            payByWx(order);
        } else {
            payByAlipay(order);
        }
    }

    private void payByWx(OrderVO order) {
        // A missing API or a missing WeChat app is reported at once as a failed PayEvent, and no
        // request is attempted.
        if (api == null || !api.isWXAppInstalled()) {
            post(false, order.getOrderNo(), "未安装微信");
            return;
        }
        // payInfo is parsed into the field set below, so those field names must match its JSON
        // keys.
        WxPayInfo info = JsonUtils.fromJson(order.getPayInfo(), WxPayInfo.class);
        PayReq req = new PayReq();
        req.appId = info.appId;
        req.partnerId = info.partnerId;
        req.prepayId = info.prepayId;
        req.packageValue = info.packageValue;
        req.nonceStr = info.nonceStr;
        req.timeStamp = info.timeStamp;
        req.sign = info.sign;
        // extData carries the order number along with the request.
        req.extData = order.getOrderNo();
        // false means WeChat could not be started. true only means the request was handed over,
        // not that the order was paid.
        if (!api.sendReq(req)) {
            post(false, order.getOrderNo(), "调起微信支付失败");
        }
    }

    private void payByAlipay(final OrderVO order) {
        // Created on the calling thread, before the switch to the executor, with whatever Activity
        // is set at this moment.
        final PayTask task = new PayTask(activity);
        AppExecutors.runNetworkIO(() -> {
            // payV2 blocks until Alipay finishes, so it runs on the executor and not the calling
            // thread. The map is keyed by Alipay's result field names.
            Map<String, String> result = task.payV2(order.getPayInfo(), true);
            boolean paid = ALIPAY_SUCCESS.equals(result.get("resultStatus"));
            post(paid, order.getOrderNo(), paid ? "支付成功" : result.get("memo"));
        });
    }

    /**
     * Posted on whichever thread calls it, so subscribers run on that thread unless they ask
     * EventBus for another delivery mode.
     */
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
