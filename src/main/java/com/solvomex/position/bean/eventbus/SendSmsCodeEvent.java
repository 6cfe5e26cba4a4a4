/*
 * Carries the server's answer to an SMS code request from whoever sent it to EventBus subscribers,
 * unchanged.
 */
package com.solvomex.position.bean.eventbus;

import com.solvomex.position.net.net.ApiResponse;

/**
 * Result of asking the server to send an SMS code; apiResponse is never null.
 */
public class SendSmsCodeEvent {

    private final ApiResponse apiResponse;

    public SendSmsCodeEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
