/*
 * Receives the answer the WeChat SDK sends back after a pay request, turns a pay response into a
 * PayEvent on the default EventBus, and closes without showing anything. onCreate and onNewIntent
 * both send their intent through handle, which lets the SDK call back onReq or onResp. Every path
 * ends in finish.
 */
package com.momo.momodingwei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvomex.position.bean.eventbus.PayEvent;
import com.solvomex.position.net.net.CacheUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat opens this screen with the result of a WeChat Pay request; it is passed on as a
 * PayEvent (orderNo from PayResp.extData) and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate from the cached login config's "wxappId" (empty string when absent). It
     * must be set before the first handle call.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig("wxappId", ""));
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, so later reads do not see the launch
        // intent.
        setIntent(intent);
        handle(intent);
    }

    /**
     * An intent that is not a WeChat answer just closes the screen.
     */
    private void handle(Intent intent) {
        boolean handled = false;
        try {
            handled = api.handleIntent(intent, this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // extData carries the order number set when the pay request was built. It is null when
            // the response is not a PayResp.
            String orderNo = resp instanceof PayResp ? ((PayResp) resp).extData : null;
            String msg;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                msg = "支付成功";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                msg = "支付已取消";
            } else {
                // Any other error code uses the SDK's errStr when present, else a fixed failure
                // text.
                msg = TextUtils.isEmpty(resp.errStr) ? "支付失败" : resp.errStr;
            }
            // Only ERR_OK counts as success. A cancel posts false together with the cancel text.
            EventBus.getDefault().post(new PayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK, orderNo, msg));
        }
        // Runs for every response type, so a non-pay response also closes the screen.
        finish();
    }
}
