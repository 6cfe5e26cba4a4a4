// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): requestEachCombined emits one Permission
// for the whole request, once every permission has answered (granted ones at once, the others after
// the system permission request made by a headless support Fragment in the activity): granted when
// all are, shouldShowRequestPermissionRationale when any denied one would show it.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Fragment fragment;
    private final FragmentActivity activity;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public RxPermissions(FragmentActivity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    /** The request is made when the Observable is subscribed to. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        // An empty request gives one granted answer with an empty name here, while RxPermissions
        // throws IllegalArgumentException when no permission is given.
        return Observable.defer(() -> request(permissions)).toList().map(answers -> new Permission(
                TextUtils.join(", ", permissions),
                answers.size() == permissions.length && answers.stream().allMatch(answer -> answer.granted),
                answers.stream().anyMatch(answer -> answer.shouldShowRequestPermissionRationale))).toObservable();
    }

    private Observable<Permission> request(String[] permissions) {
        // Given a Fragment, this uses its activity's fragment manager, while RxPermissions uses
        // the fragment's child fragment manager.
        FragmentActivity host = activity != null ? activity : fragment.requireActivity();
        List<Permission> granted = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(permission, true, false));
            } else {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            return Observable.fromIterable(granted);
        }
        PublishSubject<Permission> answers = PublishSubject.create();
        requestFragment(host).request(toAsk.toArray(new String[0]), answers);
        return Observable.fromIterable(granted).concatWith(answers);
    }

    private static RxPermissionsFragment requestFragment(FragmentActivity host) {
        FragmentManager manager = host.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(RxPermissionsFragment.TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, RxPermissionsFragment.TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
