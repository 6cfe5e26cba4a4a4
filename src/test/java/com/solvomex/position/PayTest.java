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
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

/** Job 15: the VIP purchase, and the order polling states it rests on. */
public class PayTest extends AppTest {

    private static final String PHONE = "13800001501";
    private HttpServer relay;

    @After
    public void resetPayment() {
        PayTask.setTestResult(null);
        if (relay != null) relay.stop(0);
    }

    /** Pays with Alipay (the stand-in answers paid) and waits until the screen polls the new order. */
    private String payWithAlipay(PayActivity pay) {
        String before = server.lastOrderNo(PHONE);
        PayTask.setTestResult(PayTask.STATUS_PAID);
        pay.findViewById(R.id.btnAlipay).performClick();
        waitUntil("polling", () -> !Objects.equals(before, server.lastOrderNo(PHONE))
                && dialogTexts().contains("正在同步支付数据"));
        return server.lastOrderNo(PHONE);
    }

    private PayActivity payScreen() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView products = pay.findViewById(R.id.recycler);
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
        assertTrue(texts(products), texts(products).matches(".*18 \\| .*98 \\| .*198 \\| .*"));
        products.findViewHolderForAdapterPosition(1).itemView.performClick(); // 12 months

        pay.findViewById(R.id.btnWxPay).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("会员服务协议"));
        clickInDialog("同意"); // ticks the box and pays with WeChat, which is not installed here
        assertTrue(((CheckBox) pay.findViewById(R.id.checkbox)).isChecked());
        waitUntil("WeChat failure", () -> "未安装微信".equals(latestToast()));

        pay.findViewById(R.id.btnAlipay).performClick();
        waitUntil("Alipay cancelled", () -> "用户取消".equals(latestToast()));

        String orderNo = payWithAlipay(pay);
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
        server.markOrderPaid(orderNo);
        waitUntil("result", () -> dialogTexts().contains("开通VIP成功"));
        assertTrue(CacheUtils.canUse(FeatureEnum.LOCATION));
        long elevenMonths = 330L * 24 * 3600 * 1000;
        assertTrue(CacheUtils.getLoginData().getUserFeatures().get(0).getExpireTime() > System.currentTimeMillis() + elevenMonths);
        clickInDialog("确定");
        assertTrue(pay.isFinishing());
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

        pay = payScreen();
        server.setOrderStatus(payWithAlipay(pay), "REFUNDED");
        waitUntil("refunded", () -> dialogTexts().contains("已退款"));
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    @Test
    public void paidOrderWhoseFeaturesCannotBeFetched() throws Exception {
        relayFailingFeatures();
        loginAs(PHONE);
        PayActivity pay = payScreen();
        server.markOrderPaid(payWithAlipay(pay));
        waitUntil("result", () -> dialogTexts().contains("支付成功,获取信息出错,请重启软件"));
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    /**
     * Moves the server stand-in off the manifest's port behind a relay that passes every call on
     * but answers vip/userFeatures as for a dropped login token.
     */
    private void relayFailingFeatures() throws Exception {
        server.stop();
        server = StubServer.start(0);
        relay = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), StubServer.DEFAULT_PORT), 0);
        relay.createContext("/", exchange -> {
            byte[] answer = "{\"code\":401,\"message\":\"登录失效\"}".getBytes(StandardCharsets.UTF_8);
            if (!exchange.getRequestURI().getPath().endsWith("vip/userFeatures")) {
                HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                        + exchange.getRequestURI()).openConnection();
                call.setDoOutput(true);
                call.setRequestProperty("token", exchange.getRequestHeaders().getFirst("token"));
                call.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = call.getOutputStream()) {
                    out.write(readAll(exchange.getRequestBody()));
                }
                answer = readAll(call.getInputStream());
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        relay.start();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
