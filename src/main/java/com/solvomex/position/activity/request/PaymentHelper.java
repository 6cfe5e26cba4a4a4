/*
 * Drives the VIP purchase. fetchProducts lists what can be bought, and startPayment creates a
 * server order and hands it to the PayDao singleton for the chosen channel. PayDao receives the
 * activity before the network call, so a second startPayment replaces the activity of the first.
 * The results posted in this class come from the network thread.
 */
package com.solvomex.position.activity.request;

import android.app.Activity;
import android.text.TextUtils;

import com.solvomex.position.bean.eventbus.PayEvent;
import com.solvomex.position.net.PayDao;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.BaseDto;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.CreateOrderDto;
import com.solvomex.position.net.net.common.vo.OrderVO;
import com.solvomex.position.net.net.common.vo.ProductVO;
import com.solvomex.position.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP products and payment. Runs on a network thread and reports on the default EventBus.
 */
public class PaymentHelper {


    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Posts the products as a plain ArrayList&lt;ProductVO&gt;; an empty list when they could not
     * be loaded.
     */
    public static void fetchProducts() {
        AppExecutors.runNetworkIO(() -> {
            // The request body is an empty BaseDto, and the answer is one unpaged list.
            DataResponse<List<ProductVO>> response = service().products(new BaseDto());
            ArrayList<ProductVO> products = new ArrayList<>();
            // A null or failed answer leaves the list empty, so the caller still gets a post.
            if (response != null && response.success() && response.getData() != null) {
                products.addAll(response.getData());
            }
            EventBus.getDefault().post(products);
        });
    }

    /**
     * Creates the order on the server and hands it to PayDao, which starts WeChat Pay or Alipay
     * and posts the payment app's answer as a PayEvent. When the order cannot be created a failed
     * PayEvent with the reason is posted here.
     */
    public static void startPayment(Activity activity, final ProductVO product, final PayTypeEnum payType, final String phone) {
        // Set on the calling thread before the request, so it is in place when pay runs on the
        // network thread.
        PayDao.getInstance().setActivity(activity);
        AppExecutors.runNetworkIO(() -> {
            // The enum's name() is sent as the pay type string. Renaming a PayTypeEnum constant
            // changes what the server receives.
            DataResponse<OrderVO> response = service().createOrder(new CreateOrderDto(product.getId(), payType.name(), phone));
            if (response == null || !response.success() || response.getData() == null) {
                String message = response == null ? null : response.getMessage();
                // orderNo is null because no order exists. A missing or empty message falls back
                // to REQUEST_FAILED.
                EventBus.getDefault().post(new PayEvent(false, null, TextUtils.isEmpty(message) ? ApiResponse.REQUEST_FAILED : message));
                return;
            }
            // On this path no PayEvent is posted here.
            PayDao.getInstance().pay(response.getData(), payType);
        });
    }
}
