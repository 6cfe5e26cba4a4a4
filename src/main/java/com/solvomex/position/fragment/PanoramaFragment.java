/*
 * Shows a street-view panorama around a LatLng passed in the arguments, falling back to the cached
 * location when none is given or a coordinate is zero. onCreate initializes the panorama manager
 * before super.onCreate, then onCreateView reads the position, configures the PanoramaView and
 * loads it after converting the point from the COMMON coordinate type. Load results arrive through
 * the PanoramaViewListener callbacks, which show the view or hide it with a toast on the UI
 * thread; pause, resume and destroy are forwarded to the view.
 */
package com.solvomex.position.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.momo.momodingwei.R;
import com.solvomex.position.cache.LocationCache;
import com.solvomex.position.util.NetworkUtils;
import com.solvomex.position.util.ToastUtils;

/**
 * Description: 街景
 */
public class PanoramaFragment extends BaseFragment implements PanoramaViewListener {
    /**
     * Null or zeroed until loadPanorama fills it from the cache.
     */
    private LatLng latLng;
    private PanoramaView panoramaView;



    /**
     * 初始化BMapManager
     */
    private void initBMapManager() {
        // Uses the application context so the manager does not hold on to the activity.
        // The fragment is attached but BaseFragment.context is not set yet (super.onCreate runs after).
        BMapManager mapManager = new BMapManager(getActivity().getApplicationContext());
        mapManager.init(error -> {});
    }
    private void showPanorama(){
        panoramaView.setVisibility(View.VISIBLE);
    }
    private void showLoadError(){
        // INVISIBLE keeps the view's space in the layout, unlike the GONE used when offline.
        panoramaView.setVisibility(View.INVISIBLE);
        Toast.makeText(context,"加载错误，该位置没有街景图",Toast.LENGTH_SHORT).show();
    }
    private void loadPanorama() {
        if(latLng==null||latLng.latitude==0||latLng.longitude==0){
            // Uses BaseFragment's context, which is set after super.onCreate and so is available
            // by the time onCreateView calls this.
            LocationCache cache = new LocationCache(context);
            latLng = new LatLng(cache.getLatitude(),cache.getLongitude());
        }

        CoordinateConverter converter = new CoordinateConverter();
        // The point is converted from the COMMON coordinate type into the map library's own
        // coordinates before it is used.
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(latLng);
        LatLng panoLatLng = converter.convert();
        double lat = panoLatLng.latitude;
        double lng = panoLatLng.longitude;
        if(NetworkUtils.isConnected(context)){
            // setPanorama takes longitude first, then latitude.
            panoramaView.setPanorama(lng,lat);
            panoramaView.setVisibility(View.VISIBLE);
        }else{
            panoramaView.setVisibility(View.GONE);
            ToastUtils.show(context,"网络未连接");
        }

    }

    @Override
    public void onLoadPanoramaBegin() {
    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        // Posted to the UI thread so the visibility change runs there, whichever thread delivers
        // the callback.
        getActivity().runOnUiThread(() -> showPanorama());
    }

    @Override
    public void onLoadPanoramaError(String s) {
        getActivity().runOnUiThread(() -> showLoadError());
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The manager is initialized before super.onCreate and before onCreateView creates the
        // PanoramaView.
        initBMapManager();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panorama,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (panoramaView != null) {
            // Null when the view was never created.
            panoramaView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (panoramaView != null) {
            panoramaView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (panoramaView != null) {
            panoramaView.onResume();
        }
    }

    public void initViews(View v) {
        // The position is read here rather than in onCreate; the key must match newInstance.
        if(getArguments()!=null){
            latLng = getArguments().getParcelable("latLng");
        }

        panoramaView = v.findViewById(R.id.panorama);
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        // The listener is set before loadPanorama so that load results reach this fragment.
        panoramaView.setPanoramaViewListener(this);
        loadPanorama();

    }

    public static PanoramaFragment newInstance(LatLng latLng){
        PanoramaFragment fragment = new PanoramaFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("latLng",latLng);
        fragment.setArguments(bundle);
        return fragment;
    }
}
