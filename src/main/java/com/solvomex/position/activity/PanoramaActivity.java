/*
 * Shows a street view of one point by putting a PanoramaFragment, built from the "latLng"
 * parcelable extra, into the fragment container; without an intent the fragment gets a null
 * location.
 */
package com.solvomex.position.activity;

import com.baidu.mapapi.model.LatLng;
import com.momo.momodingwei.R;
import com.solvomex.position.fragment.PanoramaFragment;

public class PanoramaActivity extends BaseActivity {

    private LatLng location;

    @Override
    public void initView() {
        setTitle("街景");
        if (getIntent() != null) {
            location = getIntent().getParcelableExtra("latLng");
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, PanoramaFragment.newInstance(location))
                .commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }
}
