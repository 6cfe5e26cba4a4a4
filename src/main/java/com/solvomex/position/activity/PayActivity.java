/*
 * Sells products that are paid for through Alipay or WeChat Pay. After a payment it polls the
 * server until the order settles, then refreshes the user's cached features. initView wires the
 * views, registers with EventBus, shows only the pay buttons the cached login config allows, sets
 * up the WeChat API and the product grid, requests products and centres a map on the cached
 * location. Products come back as a List<ProductVO> event. A pay button picks the pay type and
 * hands the selected product to PaymentHelper. A successful PayEvent starts pollOrderStatus on a
 * network thread that shares the polling flag with this screen, and the outcome returns as a
 * PayResultEvent shown in a closing dialog.
 */
package com.solvomex.position.activity;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solvomex.position.activity.request.PaymentHelper;
import com.solvomex.position.adapter.ProductAdapter;
import com.solvomex.position.bean.eventbus.PayEvent;
import com.solvomex.position.bean.eventbus.PayResultEvent;
import com.solvomex.position.dialog.AgreementDialog;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.net.PayDao;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.BaseDto;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.OrderStatusDto;
import com.solvomex.position.net.net.common.vo.LoginVO;
import com.solvomex.position.net.net.common.vo.OrderVO;
import com.solvomex.position.net.net.common.vo.ProductVO;
import com.solvomex.position.net.net.common.vo.UserFeatureVO;
import com.solvomex.position.net.net.constants.PayTypeEnum;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.DensityUtils;
import com.solvomex.position.util.ToastUtils;
import com.solvomex.position.wiget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.OnProductSelectListener, IWXAPIEventHandler {
    private RecyclerView productList;
    private ProductAdapter productAdapter;
    private AppCompatEditText phoneInput;
    private View alipayButton;
    private View wxPayButton;
    private CheckBox agreementCheckBox;
    private IWXAPI wxApi;
    /**
     * Set by the pressed button in onClick just before submitPayment, which maps true to
     * ALIPAY_APP and false to WXPAY_APP.
     */
    private boolean useAlipay;
    /**
     * Atomic because the UI thread writes it in startPolling and onDestroy while the polling
     * thread reads it on every loop turn.
     */
    private final AtomicBoolean polling = new AtomicBoolean();

    private void openUserProtocol(View v) {
        ProtocolActivity.launch(this, 2);
    }

    /**
     * Agreeing in the dialog ticks the box and retries the payment with the pay type already
     * chosen, so the user does not press the pay button again.
     */
    private void acceptAgreement(View v) {
        agreementCheckBox.setChecked(true);
        submitPayment();
    }

    /**
     * 隐藏地图缩放控件
     */
    private void hideZoomControls(MapView mapView) {
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls;
        // showZoomControls(false) then turns off the built-in zoom buttons.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private void submitPayment() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // With the box unchecked, nothing is paid here; payment continues only through
        // acceptAgreement after the user agrees in the dialog.
        if (!agreementCheckBox.isChecked()) {
            AgreementDialog agreementDialog = new AgreementDialog(activity);
            agreementDialog.setOnAgreeListener(v -> acceptAgreement(v));
            agreementDialog.show();
            return;
        }

        PayTypeEnum pte = useAlipay ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
        // PayDao receives this screen's WeChat API before every payment request.
        PayDao.getInstance().setApi(wxApi);
        if (productAdapter != null && productAdapter.getSelectedProduct() != null) {
            // The phone input is passed trimmed and may be empty; only a missing product stops the
            // payment.
            PaymentHelper.startPayment(this, productAdapter.getSelectedProduct(), pte, phoneInput.getText().toString().trim());
        } else {
            ToastUtils.show(activity, "请选择商品");
        }
    }

    private void refreshProducts(List<ProductVO> products) {
        if (productAdapter != null) {
            productAdapter.setProducts(products);
        }
    }

    @Override
    protected void initView() {
        productList = findViewById(R.id.recycler);
        phoneInput = findViewById(R.id.etPhone);
        alipayButton = findViewById(R.id.btnAlipay);
        wxPayButton = findViewById(R.id.btnWxPay);
        agreementCheckBox = findViewById(R.id.checkbox);
        alipayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        findViewById(R.id.ivReturn).setOnClickListener(this);
        findViewById(R.id.tvProtocol).setOnClickListener(v -> openUserProtocol(v));
        EventBus.getDefault().register(this);
        updatePayOptionsVisibility();
        initWxApi();
        // Must run before loadProducts, because productListEvent uses productAdapter directly.
        setupProductList();
        loadProducts();
        moveMapToCurrentLocation();
    }

    private void showLoadFailedDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "温馨提示", "商品数据初始化失败，请重试！", "重试");
        builder.setCancelText("取消");
        builder.create();
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                loadProducts();
            }
        });
        builder.show(false);
    }

    private void showResultDialog(String title, String content) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, title, content, "确定");
        builder.create();
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.show(false);
    }

    private void startPolling(String orderNo) {
        showProgress("温馨提示", "正在同步支付数据,请稍后...", false);
        // The flag is set before the loop is queued, because the loop ends at once while the flag
        // is false.
        polling.set(true);
        AppExecutors.runNetworkIO(() -> pollOrderStatus(orderNo));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btnAlipay) {
            useAlipay = true;
            submitPayment();
        } else if (vId == R.id.btnWxPay) {
            useAlipay = false;
            submitPayment();
        } else if (vId == R.id.ivReturn) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent payEvent) {
        if (payEvent.isSuccesed()) {
            // The order number from the event is what the server is queried with.
            startPolling(payEvent.getOrderNo());
        } else {
            Toast.makeText(activity, payEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payEvent) {
        // The progress shown by startPolling is hidden first. Every branch, failures included,
        // ends in showResultDialog, whose confirmation returns RESULT_OK and closes the screen. A
        // null event gets a generic failure message.
        hideProgress();
        if (payEvent != null) {
            if (payEvent.isSucces()) {
                showResultDialog("温馨提示", "开通VIP成功");
            } else {
                showResultDialog("温馨提示", payEvent.getResult());
            }
        } else {
            showResultDialog("温馨提示", "数据同步失败，请重新登录或者联系客服");
        }
    }

    private void loadProducts() {
        // The product list arrives in productListEvent, which also hides this loading indicator,
        // or shows a retry dialog if the list is empty.
        showLoading();
        PaymentHelper.fetchProducts();
    }

    private void moveMapToCurrentLocation() {
        MapView mapView = findViewById(R.id.bmapView);
        BaiduMap map = mapView.getMap();
        LocationCache locationCache = new LocationCache(activity);
        // The map is centred on the coordinates cached in LocationCache at zoom level 18.
        LatLng latLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        hideZoomControls(mapView);
    }

    private void setupProductList() {
        productAdapter = new ProductAdapter(this, this);
        productList.setAdapter(productAdapter);
        // A three-column grid; 2 dp is converted to pixels and used as both spacing values of the
        // decoration.
        productList.setLayoutManager(new GridLayoutManager(activity, 3));
        int space = DensityUtils.dpToPx(2.0f);
        productList.addItemDecoration(new SpaceItemDecoration(3, space, space));
    }

    private void updatePayOptionsVisibility() {
        // The WeChat button is hidden when the cached config has no "wxappId". The Alipay button
        // is hidden when "disableAlipay" is true, and false is the default.
        boolean wxDisabled = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig("wxappId", ""));
        wxPayButton.setVisibility(wxDisabled ? View.GONE : View.VISIBLE);
        boolean alipayDisabled = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", false);
        alipayButton.setVisibility(alipayDisabled ? View.GONE : View.VISIBLE);
    }

    private void initWxApi() {
        String appId = CacheUtils.getLoginData().getConfig("wxappId", "");
        // Uses the same "wxappId" value that decides the WeChat button's visibility. The launch
        // intent is passed to handleIntent with this activity as the handler.
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.handleIntent(getIntent(), this);
        wxApi.registerApp(appId);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
    }

    @Override
    public void onDestroy() {
        // The PayDao activity is cleared, the map view is destroyed and the WeChat app is
        // unregistered along with the EventBus subscription.
        PayDao.getInstance().setActivity(null);
        EventBus.getDefault().unregister(this);
        // Stops the order polling, so no request outlives the screen.
        polling.set(false);
        ((MapView) findViewById(R.id.bmapView)).onDestroy();
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
        super.onDestroy();
    }

    /**
     * Runs on a network IO thread and reports to the UI only through PayResultEvent. REFUNDED,
     * PAID and CLOSED clear polling and end the loop, and so does closing the screen.
     */
    private void pollOrderStatus(String orderId) {
        CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
        //每三秒查询一次订单状态
        while (polling.get()) {
            // A synchronous request on this network thread; each loop turn sends one query.
            DataResponse<OrderVO> response = service.orderStatus(new OrderStatusDto(orderId));
            if (response != null && response.success()) {
                OrderVO order = response.getData();
                // No answer, a failed response, or a status not listed here, leaves polling true,
                // so the loop queries again.
                switch (order.getPayStatus()) {
                    case REFUNDED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("已退款"));
                        break;
                    case PENDING:
                        //wait three seconds before the next query
                        try {
                            // Only PENDING waits. Example: pending at 0 s, pending at 3 s, paid at
                            // 6 s gives three status requests and one features request.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAID:
                        // Cleared before the features request, so the loop ends after this turn
                        // whatever that request returns.
                        polling.set(false);
                        //查询用户的新特性
                        DataResponse<List<UserFeatureVO>> featuresResponse = service.userFeatures(new BaseDto());
                        // On success the cached login data gets the new feature list and is saved
                        // before the success event is posted, so the UI sees the event only after
                        // the cache is updated.
                        if (featuresResponse.success()) {
                            LoginVO loginVO = CacheUtils.getLoginData();
                            loginVO.setUserFeatures(featuresResponse.getData());
                            CacheUtils.setLoginData(loginVO);
                            EventBus.getDefault().post(new PayResultEvent().setSucces(true));
                        } else {
                            EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("支付成功,获取信息出错,请重启软件"));
                            // Leaves the method directly; the flag is already false, so the loop
                            // would end on its next check anyway.
                            return;

                        }
                        break;
                    case CLOSED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("交易已关闭"));
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void productListEvent(List<ProductVO> products) {
        // A null or empty list counts as a failed load and offers a retry that calls loadProducts
        // again.
        if (products != null && products.size() > 0) {
            //默认选中第一个商品
            productAdapter.setSelectedProduct(products.get(0));
            productAdapter.getSelectedProduct().setChecked(true);
            refreshProducts(products);
        } else {
            showLoadFailedDialog();
        }
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }
}
