/*
 * Performs the login screen's request on the network thread and reports the outcome in the
 * head/result-code shape. storeIfLoggedIn is the one place that decides login success and writes
 * the cache; AutoLoginHelper uses it as well. Because the cache is written before the post, a
 * subscriber reacting to code "0" can already read the stored login data.
 */
package com.solvomex.position.activity.request;

import android.text.TextUtils;

import com.solvomex.position.net.LoginResponseBean;
import com.solvomex.position.net.ResponseHeadBean;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.LoginDto;
import com.solvomex.position.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * Login from the login screen. The result is posted as a LoginResponseBean whose head has result
 * code "0" on success, else "1" with the server's message.
 */
public class LoginRequester {

    /**
     * On success the credentials and the login data are stored before the result is posted.
     */
    public static void login(final String userName, final String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .login(new LoginDto(userName, password));
            ResponseHeadBean head = new ResponseHeadBean();
            // Here storeIfLoggedIn runs on the network thread, while the auto-login path calls it
            // on the main thread.
            if (storeIfLoggedIn(userName, password, response)) {
                head.setResultCode("0");
            } else {
                String message = response == null ? null : response.getMessage();
                // A missing or empty server message falls back to ApiResponse.REQUEST_FAILED.
                head.setResultCode("1").setResultMsg(TextUtils.isEmpty(message) ? ApiResponse.REQUEST_FAILED : message);
            }
            LoginResponseBean bean = new LoginResponseBean();
            bean.setHead(head);
            EventBus.getDefault().post(bean);
        });
    }

    /**
     * True when the login answer is a success; the credentials and the login data are then stored.
     */
    static boolean storeIfLoggedIn(String userName, String password, DataResponse<LoginVO> response) {
        // A success flag without a LoginVO counts as failure, so the cache is never written with
        // null login data.
        if (response == null || !response.success() || response.getData() == null) {
            return false;
        }
        // Both writes happen only on the success path, credentials first.
        CacheUtils.setUserNamePassword(userName, password);
        CacheUtils.setLoginData(response.getData());
        return true;
    }
}
