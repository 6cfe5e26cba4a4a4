/*
 * Shows a contact's location track on a Baidu map, either for a week or for one of three recent
 * days, chosen by four tabs. When the type argument is 0 the data comes from the server. The week
 * view chains three requests (today, yesterday, the day before) and caches the merged points. A
 * single day is requested through HistoryLoader and drawn when a List of LocationHistory arrives
 * on the EventBus. Any other type draws fixed built-in routes and hides the delete button. Every
 * path ends in drawTrack, which clears the map and redraws the line, the start and end markers and
 * the camera.
 */
package com.solvomex.position.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.request.HistoryLoader;
import com.solvomex.position.net.net.ApiFriendDeleteResponse;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.PagedList;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.QueryLocationHistoryDto;
import com.solvomex.position.net.net.common.vo.LocationHistory;
import com.solvomex.position.util.DateUtils;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 位置历史轨迹页面
 */
public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    /**
     * 0 selects server data and shows the delete button; any other value selects the built-in
     * routes. It is read from the arguments in initViews and defaults to 0.
     */
    private int type;
    /**
     * Sent as otherUserName in every history query, so it decides whose track is loaded.
     */
    private String phoneNumber;
    private String friendName;
    private TextView tvDay1;
    private TextView tvDay2;
    private TextView tvDay3;
    private TextView tvDay4;
    private View ivDelete;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    /**
     * Assigned only in fetchHistory, and queryHistory reads it, so queryHistory must not run
     * before fetchHistory has set it.
     */
    private CommonApiService commonApiService;

    /**
     * Inserted into the empty-track toast in drawTrack. onClick sets it from the tapped tab's
     * label before selecting the day.
     */
    private String selectedDayText = "近一周"; //当前选择的天
    /**
     * Starts at 2, a value no tab uses, so the selectDay(1) call in onCreateView passes the
     * same-day check and draws the first time.
     */
    private int selectedDay = 2; //当前选择的天 1近一周，0今天，-1昨天，-2前天
    /**
     * The three built-in routes joined in order, 15 points, drawn for the week tab when type is
     * not 0.
     */
    private List<LatLng> allPoints = new ArrayList<>(); //所有的点
    /**
     * Indexes 0, 1 and 2 hold the routes for today, yesterday and the day before; drawSelectedDay
     * picks one with Math.abs(selectedDay).
     */
    private List<List<LatLng>> dayRoutes = new ArrayList<>(); //按天的轨迹点
    /**
     * Points from the three-day server fetch, today's first. A non-empty list lets later week
     * selections redraw without a new request.
     */
    private List<LatLng> cachedPoints = new ArrayList<>(); //按天加载时的缓存点

    /**
     * One-step continuation used to chain the three sequential history requests started by
     * fetchHistory.
     */
    interface HistoryCallback {
        void onHistoryLoaded(List<LocationHistory> history);
    }

    /**
     * @param phoneNumber 手机号
     */
    public static HistoryFragment newInstance(String phoneNumber, String name, int type) {
        // The keys written here must match the ones initViews reads back.
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        args.putString("name", name);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread, so
     * callbacks may touch views. An error or an unsuccessful response dismisses the progress and
     * shows a toast, and the callback is never called, which ends the chain.
     */
    private void queryHistory(QueryLocationHistoryDto dto, final HistoryCallback callback) {
        commonApiService.historyRx(dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse<PagedList<LocationHistory>>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        ToastUtils.show(context, e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse<PagedList<LocationHistory>> response) {
                        if (response.success()) {
                            // On success the progress stays visible. Only the callback chain
                            // dismisses it, at the final step in onLastDayLoaded.
                            callback.onHistoryLoaded(response.getData().getContent());
                        } else {
                            dismissProgress();
                            ToastUtils.show(context, response.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 切换标签时改变标签的状态
     */
    private void updateDayTabs(int day) {
        // Resets all four tabs to the unselected look first, so only the tab matched below is
        // highlighted; a day outside 1, 0, -1 and -2 leaves none highlighted.
        tvDay1.setTextColor(getResources().getColor(R.color.colorTheme));
        tvDay2.setTextColor(getResources().getColor(R.color.colorTheme));
        tvDay3.setTextColor(getResources().getColor(R.color.colorTheme));
        tvDay4.setTextColor(getResources().getColor(R.color.colorTheme));
        tvDay1.setBackgroundResource(R.drawable.empty);
        tvDay2.setBackgroundResource(R.drawable.empty);
        tvDay3.setBackgroundResource(R.drawable.empty);
        tvDay4.setBackgroundResource(R.drawable.empty);

        if (day == 1) {
            tvDay1.setTextColor(getResources().getColor(R.color.white));
            tvDay1.setBackgroundResource(R.drawable.oval_theme_selector25);
        } else if (day == 0) {
            tvDay2.setTextColor(getResources().getColor(R.color.white));
            tvDay2.setBackgroundResource(R.drawable.oval_theme_selector25);
        } else if (day == -1) {
            tvDay3.setTextColor(getResources().getColor(R.color.white));
            tvDay3.setBackgroundResource(R.drawable.oval_theme_selector25);
        } else if (day == -2) {
            tvDay4.setTextColor(getResources().getColor(R.color.white));
            tvDay4.setBackgroundResource(R.drawable.oval_theme_selector25);
        }
    }

    private void selectDay(int day) {
        // Tapping the current tab does nothing, so there is no repeated request or redraw.
        if (selectedDay == day) return;
        selectedDay = day;
        updateDayTabs(day);
        if (type == 0) {
            // For the week tab this computes a date for offset 1, but loadDay ignores it and takes
            // the cache path.
            String date = DateUtils.getDateOffset(selectedDay);
            loadDay(date);
        } else {
            drawSelectedDay();
        }
    }

    /**
     * 从缓存集合或服务器加载轨迹
     */
    private void drawCachedOrFetch() {
        // An empty cache starts the full three-day fetch; otherwise the earlier result is drawn
        // with no network access.
        if (cachedPoints == null || cachedPoints.size() == 0) {
            fetchHistory();
        } else {
            drawTrack(cachedPoints);
        }
    }

    private void drawHistory(List<LocationHistory> history) {
        // A null list returns before drawTrack, so the previous track stays on the map and no
        // empty-track toast appears.
        if (history == null) return;

        List<LatLng> points = new ArrayList<>();
        for (LocationHistory item : history) {
            points.add(new LatLng(item.getLatituide(), item.getLogituide()));
        }
        drawTrack(points);
    }

    private void drawSelectedDay() {
        if (selectedDay == 1) {
            drawTrack(allPoints);
        } else {
            // Maps 0 to route index 0, -1 to 1 and -2 to 2.
            drawTrack(dayRoutes.get(Math.abs(selectedDay)));
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // Routes are built before the first selectDay so drawSelectedDay has data when type is not
        // 0, and initViews runs before it so the tabs and the map exist.
        initMockRoutes();
        initViews(rootView);
        //添加历史轨迹
        selectDay(1);
        return rootView;
    }

    private void drawTrack(List<LatLng> points) {
        // The map is cleared before the empty check, so an empty list leaves a blank map plus the
        // toast.
        baiduMap.clear();
        if (points == null || points.size() == 0) {
            Toast.makeText(context, "没有找到" + selectedDayText + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }

        // A failure while adding the line is only printed; the markers and the camera move still
        // follow.
        try {
            PolylineOptions polylineOptions = new PolylineOptions().
                    width(13).color(getResources().getColor(R.color.colorThemeDark)).points(points);
            Polyline polyline = (Polyline) baiduMap.addOverlay(polylineOptions);
            polyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //调整视图
        LatLng startPoint = points.get(0);
        BitmapDescriptor bitmapStart = BitmapDescriptorFactory.fromResource(R.mipmap.start_icon);
        MarkerOptions markerStart = new MarkerOptions().position(startPoint).icon(bitmapStart).zIndex(8).draggable(true);
        LatLng endPoint = points.get(points.size() - 1);
        BitmapDescriptor bitmapEnd = BitmapDescriptorFactory.fromResource(R.mipmap.end_icon);
        MarkerOptions markerEnd = new MarkerOptions().position(endPoint).icon(bitmapEnd).zIndex(8).draggable(true);
        baiduMap.addOverlay(markerStart);
        baiduMap.addOverlay(markerEnd);

        // The centre is the midpoint of the first and last points only, not of the whole track.
        final double lat = (startPoint.latitude + endPoint.latitude) / 2;
        final double lng = (startPoint.longitude + endPoint.longitude) / 2;
        LatLng mapCenter = new LatLng(lat, lng);
        int baiduMapZoomTable[] = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        // Zoom depends only on the straight distance between the first and last points. The loop
        // stops at the first table entry below that distance, and the level is index + 3. For 3000
        // m, 5000 is not below but 2000 is, so index 10 gives level 13. For 10 m, index 16 gives
        // level 19. For 0 m no entry is below, so the index ends at 17 and the level is 20.
        int distanceMeter = (int) DistanceUtil.getDistance(startPoint, endPoint);
        int index = 0;
        for (; index < baiduMapZoomTable.length; index++) {
            if (baiduMapZoomTable[index] < distanceMeter) {
                break;
            }
        }

        // 使用LatLng直接构建地图状态
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                mapCenter, // 地图中心点
                index + 3   // 缩放级别
        );

        // 以动画更新地图状态
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    private List<LatLng> toLatLngList(List<LocationHistory> history) {
        // Returns null for null input, not an empty list.
        if (history == null) return null;

        List<LatLng> points = new ArrayList<>();
        for (LocationHistory item : history) {
            points.add(new LatLng(item.getLatituide(), item.getLogituide()));
        }
        return points;
    }

    private void fetchHistory() {
        showProgress();
        // The cache is emptied and replaced before any request, so points from an earlier fetch
        // are never mixed into the new result.
        cachedPoints.clear();
        cachedPoints = new ArrayList<>();
        // Fetched from HttpUtils again on each fetch because queryHistory reads this field.
        commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);

        // All three queries target phoneNumber, for day offsets 0, -1 and -2.
        QueryLocationHistoryDto todayDto = new QueryLocationHistoryDto().setDay(DateUtils.getDateOffset(0)).setOtherUserName(phoneNumber);
        final QueryLocationHistoryDto yesterdayDto = new QueryLocationHistoryDto().setDay(DateUtils.getDateOffset(-1)).setOtherUserName(phoneNumber);
        final QueryLocationHistoryDto beforeYesterdayDto = new QueryLocationHistoryDto().setDay(DateUtils.getDateOffset(-2)).setOtherUserName(phoneNumber);

        // Requests run one after another: today, then yesterday, then the day before. Each
        // callback appends its points and starts the next request. If one fails, the chain stops
        // and the days already appended stay in cachedPoints, so the next week selection draws
        // those instead of fetching.
        queryHistory(todayDto, history -> loadNextDay(yesterdayDto, beforeYesterdayDto, history));
    }

    private void loadDay(String date) {
        // The week tab never queries a single date; it uses the three-day cache.
        if (selectedDay == 1) {
            drawCachedOrFetch();
            return;
        }

        // Only the single-day path checks connectivity. With no network, nothing is requested and
        // the previous track stays.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress();
        QueryLocationHistoryDto dto = new QueryLocationHistoryDto().setDay(date).setOtherUserName(phoneNumber);
        // Nothing is returned here. historyEvent is where this class dismisses this progress and
        // draws a day, when a List of LocationHistory arrives on the EventBus.
        HistoryLoader.load(dto);
    }

    private void  initMockRoutes() {
        // The lists outlive the view, so a recreated view starts them again.
        dayRoutes.clear();
        allPoints.clear();
        //模拟路线一
        List<LatLng> route1 = new ArrayList<>();
        route1.add(new LatLng(39.943206, 116.307332));
        route1.add(new LatLng(39.947417, 116.295015));
        route1.add(new LatLng(39.958553, 116.296045));
        route1.add(new LatLng(39.962385, 116.308555));
        route1.add(new LatLng(39.975558, 116.306323));

        // Each route is stored per day and also appended to the week list, so the order of these
        // adds decides which tab shows which route.
        dayRoutes.add(route1);
        allPoints.addAll(route1);

        //模拟路线二
        List<LatLng> route2 = new ArrayList<>();
        route2.add(new LatLng(39.966990, 116.321236));
        route2.add(new LatLng(39.967533, 116.334154));
        route2.add(new LatLng(39.957451, 116.335248));
        route2.add(new LatLng(39.957879, 116.370997));
        route2.add(new LatLng(39.946019, 116.372198));

        dayRoutes.add(route2);
        allPoints.addAll(route2);

        //模拟路线三
        List<LatLng> route3 = new ArrayList<>();
        route3.add(new LatLng(39.932463, 116.368098));
        route3.add(new LatLng(39.932380, 116.355974));
        route3.add(new LatLng(39.923626, 116.356146));
        route3.add(new LatLng(39.922886, 116.334559));
        route3.add(new LatLng(39.913670, 116.333615));

        dayRoutes.add(route3);
        allPoints.addAll(route3);
    }

    private void loadNextDay(final QueryLocationHistoryDto yesterdayDto,
                             final QueryLocationHistoryDto beforeYesterdayDto,
                             List<LocationHistory> todayHistory) {
        //待加载前两天数据
        cachedPoints.addAll(toLatLngList(todayHistory));
        queryHistory(yesterdayDto, yesterdayHistory -> loadFollowingDay(beforeYesterdayDto, yesterdayHistory));
    }

    private void loadFollowingDay(QueryLocationHistoryDto beforeYesterdayDto, List<LocationHistory> yesterdayHistory) {
        cachedPoints.addAll(toLatLngList(yesterdayHistory));
        queryHistory(beforeYesterdayDto, this::onLastDayLoaded);
    }

    private void onLastDayLoaded(List<LocationHistory> beforeYesterdayHistory) {
        // On the success path, progress is dismissed only here, after all three days are appended.
        // Because the list runs today first, the start marker sits on today's first point and the
        // end marker on the day before's last point.
        cachedPoints.addAll(toLatLngList(beforeYesterdayHistory));
        dismissProgress();
        drawTrack(cachedPoints);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initViews, so the destroyed fragment stops receiving
        // delete and history events.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards hide and show to the map, because hiding or showing a fragment does not call
        // its onPause or onResume.
        if (hidden) mapView.onPause();
        else mapView.onResume();
    }

    private void hideMapZoomControls() {
        // Only the child at index 1 is hidden, and only when it is an ImageView or ZoomControls;
        // the built-in zoom controls are turned off separately below.
        View zoomView = mapView.getChildAt(1);
        if (zoomView != null && (zoomView instanceof ImageView || zoomView instanceof ZoomControls))
            zoomView.setVisibility(View.INVISIBLE);
        mapView.showZoomControls(false);
    }

    /**
     * Priority 2 puts this ahead of lower-priority subscribers. On failure, cancelEventDelivery
     * keeps the event from reaching them, which EventBus allows only from a PostThread subscriber.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.PostThread)
    public void deleteFriend(ApiFriendDeleteResponse response) {
        if (response.success()) {
            // A successful delete closes the host activity.
            Objects.requireNonNull(getActivity()).finish();
        } else {
            ToastUtils.show(context, response.getMessage());
            EventBus.getDefault().cancelEventDelivery(response);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> history) {
        // Progress is dismissed even for a null list; in that case the map keeps its previous
        // track.
        dismissProgress();
        if (history != null) {
            drawHistory(history);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvDay1:
                // The label is stored before selectDay so any empty-track toast names the tapped
                // tab. It is stored even when that tab was already selected.
                selectedDayText = tvDay1.getText().toString();
                selectDay(1);
                break;
            case R.id.tvDay2:
                selectedDayText = tvDay2.getText().toString();
                selectDay(0);
                break;
            case R.id.tvDay3:
                selectedDayText = tvDay3.getText().toString();
                selectDay(-1);
                break;
            case R.id.tvDay4:
                selectedDayText = tvDay4.getText().toString();
                selectDay(-2);
                break;
            case R.id.ivReturn:
            case R.id.tvLocation:
                Objects.requireNonNull(getActivity()).finish();
                break;
            case R.id.ivDelete:
                showDeleteFriendDialog(phoneNumber);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onMapLoaded() {
        hideMapZoomControls();
    }

    @Override
    public void onPause() {
        // The map view needs the fragment's pause and resume passed to it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)
        mapView.onSaveInstanceState(outState);
    }

    public void initViews(View contentView) {
        // Registration here is balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            friendName = getArguments().getString("name");
            // A missing type falls back to 0, the server-data mode.
            type = getArguments().getInt("type", 0);

        }
        // 初始化地图资源
        mapView = contentView.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        // onMapLoaded uses this callback to hide the zoom controls once the map has loaded.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);

        TextView tvName = contentView.findViewById(R.id.tvName);
        TextView tvPhone = contentView.findViewById(R.id.tvPhone);
        ivDelete = contentView.findViewById(R.id.ivDelete);
        // Deleting is offered only in server-data mode.
        ivDelete.setVisibility(type != 0 ? View.GONE : View.VISIBLE);

        // A null or empty name shows the placeholder label instead.
        tvName.setText(TextUtils.isEmpty(friendName) ? "还未命名" : friendName);
        tvPhone.setText(phoneNumber);

        tvDay1 = contentView.findViewById(R.id.tvDay1);
        tvDay2 = contentView.findViewById(R.id.tvDay2);
        tvDay3 = contentView.findViewById(R.id.tvDay3);
        tvDay4 = contentView.findViewById(R.id.tvDay4);
        tvDay1.setOnClickListener(this);
        tvDay2.setOnClickListener(this);
        tvDay3.setOnClickListener(this);
        tvDay4.setOnClickListener(this);
        contentView.findViewById(R.id.ivReturn).setOnClickListener(this);
        contentView.findViewById(R.id.tvLocation).setOnClickListener(this);
        ivDelete.setOnClickListener(this);

        // These labels become selectedDayText when tapped, and the first one matches its initial
        // value.
        tvDay1.setText("近一周");
        tvDay2.setText("今天");
        tvDay3.setText("昨天");
        // The fourth label comes from DateUtils for offset -2, the same offset selectDay(-2)
        // loads.
        tvDay4.setText(DateUtils.getChineseDateOffset(-2));
    }
}
