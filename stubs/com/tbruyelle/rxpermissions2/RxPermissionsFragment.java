// Part of the RxPermissions stand-in: a headless support Fragment that makes the system
// permission request and emits each answer as a Permission.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {
    static final String TAG = "RxPermissionsStandIn";

    private final SparseArray<PublishSubject<Permission>> pending = new SparseArray<>();
    private int nextRequestCode = 1;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    /** Asks the system for the permissions; the answers go to the subject, which then completes. */
    void request(String[] permissions, PublishSubject<Permission> subject) {
        int requestCode = nextRequestCode;
        // Codes cycle from 1 to 255 and wrap back to 1; RxPermissions' fragment uses one fixed
        // code and keeps a subject per permission name.
        nextRequestCode = nextRequestCode % 0xff + 1;
        pending.put(requestCode, subject);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PublishSubject<Permission> subject = pending.get(requestCode);
        if (subject == null) {
            return;
        }
        pending.remove(requestCode);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            String name = permissions[i];
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
        }
        subject.onComplete();
    }
}
