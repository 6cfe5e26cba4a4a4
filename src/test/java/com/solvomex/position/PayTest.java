/*
 * Drives the VIP purchase screen: the product list, the agreement dialog, the payment buttons and
 * the order polling that follows a payment. PayTask.setTestResult sets the payment outcome the
 * screen sees, and resetPayment clears it after every test so no outcome leaks into the next.
 * payWithAlipay is the shared path: it notes the last order number, pays, waits until the server
 * holds a newer order and the syncing dialog is up, then returns that order. Tests then move the
 * order on the server to paid, closed or refunded, or make the features call fail, and watch the
 * dialog and the cached feature rights react.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.PayActivity;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.constants.FeatureEnum;

import java.util.Arrays;
import java.util.Objects;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** The VIP purchase, and the order polling states it rests on. */
public class PayTest extends AppTest {

    private static final String PHONE = "13800001501";

    @After
    public void resetPayment() {
        PayTask.setTestResult(null);
    }

    /** Pays with Alipay (the stand-in answers paid) and waits until the screen polls the new order. */
    private String payWithAlipay(PayActivity pay) {
        // The earlier order number is the baseline, so the wait below ends only once the server
        // holds a different last order and an older order cannot satisfy it.
        String before = server.lastOrderNo(PHONE);
        PayTask.setTestResult(PayTask.STATUS_PAID);
        pay.findViewById(R.id.btnAlipay).performClick();
        waitUntil("polling", () -> !Objects.equals(before, server.lastOrderNo(PHONE))
                && dialogTexts().contains("正在同步支付数据"));
        return server.lastOrderNo(PHONE);
    }

    /**
     * Set by payScreen so a test can drive the lifecycle of the screen it opened; it always refers
     * to the most recent one only.
     */
    private ActivityController<PayActivity> payController;

    private PayActivity payScreen() {
        payController = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity pay = payController.get();
        RecyclerView products = pay.findViewById(R.id.recycler);
        // The product list loads asynchronously; the wait ends only when the adapter holds exactly
        // three items.
        waitUntil("products", () -> products.getAdapter().getItemCount() == 3);
        ((CheckBox) pay.findViewById(R.id.checkbox)).setChecked(true);
        return pay;
    }

    @Test
    public void buyVipFromTheMainScreen() {
        loginAs(PHONE);
        MainActivity main = openMainScreen();
        main.findViewById(R.id.llAddFriend).performClick(); // not VIP yet: add friend leads to the purchase
        clickInDialog("确定");
        PayActivity pay = next(main, PayActivity.class);
        RecyclerView products = pay.findViewById(R.id.recycler);
        waitUntil("products", () -> products.getAdapter().getItemCount() == 3);
        // The pattern needs 18, 98 and 200 in that order, each followed directly by " | ", so a
        // price shown as 18.00 or with a currency suffix would not match.
        assertTrue(texts(products), texts(products).matches(".*18 \\| .*98 \\| .*200 \\| .*")); // whole prices in plain digits
        // Adapter position 1 is the second product, the one the pattern above priced at 98.
        products.findViewHolderForAdapterPosition(1).itemView.performClick(); // 12 months

        pay.findViewById(R.id.btnWxPay).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("会员服务协议"));
        clickInDialog("同意"); // ticks the box and pays with WeChat, which is not installed here
        assertTrue(((CheckBox) pay.findViewById(R.id.checkbox)).isChecked());
        waitUntil("WeChat failure", () -> "未安装微信".equals(latestToast()));

        pay.findViewById(R.id.btnAlipay).performClick();
        waitUntil("Alipay cancelled", () -> "用户取消".equals(latestToast()));

        String orderNo = payWithAlipay(pay);
        // The payment call has reported success, but the feature is still locked; only the server
        // marking the order paid unlocks it below.
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
        server.markOrderPaid(orderNo);
        waitUntil("result", () -> dialogTexts().contains("开通VIP成功"));
        assertTrue(CacheUtils.canUse(FeatureEnum.LOCATION));
        // 330 × 24 × 3600 × 1000 = 28,512,000,000 ms, which is beyond int range, hence the long
        // literal. The expiry must lie further ahead than that, which a twelve-month plan meets
        // while leaving room for month lengths.
        long elevenMonths = 330L * 24 * 3600 * 1000;
        assertTrue(CacheUtils.getLoginData().getUserFeatures().get(0).getExpireTime() > System.currentTimeMillis() + elevenMonths);
        clickInDialog("确定");
        assertTrue(pay.isFinishing());
        // Finishing after success also reports RESULT_OK to the screen that started the purchase.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        main.findViewById(R.id.menuMe).performClick();
        assertEquals("VIP用户", ((TextView) main.findViewById(R.id.tvUserState)).getText().toString());
    }

    @Test
    public void pollingEndsOnClosedAndRefundedOrders() throws Exception {
        loginAs(PHONE);
        PayActivity pay = payScreen();
        String orderNo = payWithAlipay(pay);
        Thread.sleep(1000); // the first answer is PENDING: the screen asks again 3 s later
        idle(0);
        assertTrue(dialogTexts().contains("正在同步支付数据")); // still polling
        server.setOrderStatus(orderNo, "CLOSED");
        waitUntil("closed", () -> dialogTexts().contains("交易已关闭"));
        clickInDialog("确定");
        assertTrue(pay.isFinishing());
        payController.pause().stop().destroy(); // as Android does after finish(), before the next screen

        pay = payScreen();
        // payScreen replaces payController, so the controller now points at this second screen,
        // not the one destroyed above.
        server.setOrderStatus(payWithAlipay(pay), "REFUNDED");
        waitUntil("refunded", () -> dialogTexts().contains("已退款"));
        // A refunded order leaves the location feature locked.
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    @Test
    public void paidOrderWhoseFeaturesCannotBeFetched() {
        loginAs(PHONE);
        PayActivity pay = payScreen();
        String orderNo = payWithAlipay(pay);
        // The order becomes paid while the features request fails, so the screen shows its mixed
        // message and the cached rights stay locked.
        server.failCall("vip/userFeatures");
        server.markOrderPaid(orderNo);
        waitUntil("result", () -> dialogTexts().contains("支付成功,获取信息出错,请重启软件"));
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    @Test
    public void leavingThePayScreenStopsPolling() throws Exception {
        loginAs(PHONE);
        payWithAlipay(payScreen());
        payController.pause().stop().destroy(); // the order is still pending
        Thread.sleep(3500); // the poll's 3 s wait ends: it sees the screen gone
        // Scans the stack of every live thread for a frame whose text contains pollOrderStatus;
        // any match means a poll loop outlived its destroyed screen.
        assertFalse(Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.toString(stack).contains("pollOrderStatus")));
    }
}
