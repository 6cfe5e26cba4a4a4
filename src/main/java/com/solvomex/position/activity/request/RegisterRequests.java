/*
 * Runs the registration and SMS-code requests on the network thread and posts their outcomes on
 * the default EventBus from that thread. register is registerWithSms with a null code, so both
 * share one request path and one result shape.
 */
package com.solvomex.position.activity.request;

import android.text.TextUtils;

import com.solvomex.position.bean.eventbus.SendSmsCodeEvent;
import com.solvomex.position.net.RegisterResponseBean;
import com.solvomex.position.net.ResponseHeadBean;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.RegisterDto;
import com.solvomex.position.net.net.common.dto.SmsCodeDto;

import de.greenrobot.event.EventBus;

/**
 * Registration and its SMS code. Registration results are posted as a RegisterResponseBean (head
 * "0" on success, else "1" with the message); the SMS request as a SendSmsCodeEvent.
 */
public class RegisterRequests {


    public static void register(String account, String password) {
        registerWithSms(account, password, null);
    }

    /**
     * @param smsCode null registers without a code
     */
    public static void registerWithSms(final String account, final String password, final String smsCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .register(new RegisterDto(account, password, smsCode));
            ResponseHeadBean head = new ResponseHeadBean();
            // A null response and a refused one both take the failure branch with code "1".
            if (response != null && response.success()) {
                head.setResultCode("0");
            } else {
                String message = response == null ? null : response.getMessage();
                // Example: a null response has no message, so REQUEST_FAILED is shown instead.
                head.setResultCode("1").setResultMsg(TextUtils.isEmpty(message) ? ApiResponse.REQUEST_FAILED : message);
            }
            RegisterResponseBean bean = new RegisterResponseBean();
            bean.setHead(head);
            EventBus.getDefault().post(bean);
        });
    }

    /**
     * Posts a SendSmsCodeEvent; when the server cannot be reached it carries a failed response.
     */
    public static void sendSmsCode(final String phone) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .sendSmsCode(new SmsCodeDto(phone));
            if (response == null) {
                // Only a missing response is replaced. A refusal from the server is posted as it
                // came, so subscribers read success and message from it.
                response = ApiResponse.unreachable(new ApiResponse());
            }
            EventBus.getDefault().post(new SendSmsCodeEvent(response));
        });
    }
}
