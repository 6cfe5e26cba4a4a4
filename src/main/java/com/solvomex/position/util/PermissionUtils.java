/*
 * Drives runtime permission requests from a Fragment or an Activity. Below API 23, or when every
 * permission is already held, the callback gets onGranted at once. Otherwise a ConfirmDialog
 * explains the need, and confirming it starts an RxPermissions combined request. The combined
 * result leads to onGranted, to onDenied with a toast, or to onDenied plus a second dialog that
 * opens the app's settings screen with request code 9001.
 */
package com.solvomex.position.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.solvomex.position.dialog.ConfirmDialog;

import io.reactivex.functions.Consumer;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

/**
 * 权限工具类
 */
public class PermissionUtils {

    /**
     * 手机存储读写权限说明
     */
    public static String storagePermissionDesc = "文件读写权限，用于获取数据";

    /**
     * 拨打电话权限说明
     */
    public static String callPermissionDesc = "拨打电话权限，用户快捷拨打电话";

    /**
     * Receives the outcome of a request. The first dialog's listener handles only confirm, so
     * cancelling it calls neither method here.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * 手机存储读写权限
     */
    public static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 拨打电话权限
     */
    public static String[] callPermissions = {
            Manifest.permission.CALL_PHONE
    };

    /**
     * Opens this package's app-details settings screen. The result comes back to the activity's
     * onActivityResult under requestCode. If starting it throws, the exception is only printed,
     * and no result arrives.
     */
    public static void openAppSettings(FragmentActivity activity, int requestCode) {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment must be attached, because getContext() supplies the package name. The result
     * goes to the fragment's onActivityResult.
     */
    public static void openAppSettingsForFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
        intent.setData(uri);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission. An empty array returns true, unlike
     * PermissionChecker.allGranted, which returns false for an empty array.
     */
    public static boolean isAllPermissionsGranted(Context context, String[] permissions) {
        for (String s : permissions) {
            boolean granted = isPermissionGranted(context, s);
            if (!granted) return false;
        }
        return true;
    }

    /**
     * The context is taken once, here, and reused later for the toast and the dialogs, so the
     * fragment should still be attached when the user answers.
     */
    public static void requestPermissionsFromFragment(Fragment fragment,
                                                      String permissionName,
                                                      String[] permissions,
                                                      PermissionCallback callback) {
        Context context = fragment.getContext();
        // runtimePermissions is true from API 23, where runtime permissions apply.
        boolean runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (runtimePermissions) {
            boolean allGranted = isAllPermissionsGranted(context, permissions);
            if (allGranted) {
                callback.onGranted();
            } else {
                // Shown only when at least one permission is missing. Nothing is requested until
                // the user confirms.
                ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(context,
                        "权限请求", "当前功能需要用到" + permissionName + "，请打开该权限，否则无法正常使用。", "授权");
                dialogBuilder.setCancelText("取消");
                dialogBuilder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 请求权限
                        RxPermissions rxPermissions = new RxPermissions(fragment);
                        // One combined Permission answers the whole request.
                        Consumer<Permission> consumer = new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                // In a combined result, granted is true only if every requested
                                // permission was granted.
                                if (permission.granted) {
                                    // 用户已经同意该权限
                                    callback.onGranted();
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    ToastUtils.show(context, "授权失败");
                                    // Reached when at least one denied permission can still be
                                    // asked for again. The caller is told, but no settings prompt
                                    // appears, so a later call shows the system request again.
                                    callback.onDenied();
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    // 提醒用户手动打开权限
                                    callback.onDenied();
                                    // Reached when every denied permission is set to not ask
                                    // again. onDenied has already run, so the caller does not wait
                                    // on this dialog or on the settings screen.
                                    ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(context,
                                            "权限手动设置", "请在权限设置中授予\"" + permissionName + "\"，否则该功能无法使用", "去设置");
                                    dialogBuilder.setCancelText("取消");
                                    dialogBuilder.setListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // 9001 arrives in the fragment's onActivityResult.
                                            // Nothing in this class reads it, and the callback is
                                            // not called again after the user returns from
                                            // settings.
                                            openAppSettingsForFragment(fragment, 9001);
                                        }
                                    });
                                    dialogBuilder.show(false);
                                }
                            }
                        };

                        // The system request is made on subscription, and the consumer runs once
                        // the user has answered the whole set.
                        rxPermissions.requestEachCombined(permissions).subscribe(consumer);
                    }
                });
                dialogBuilder.show(false);
            }
        } else {
            // Below API 23, permissions are granted at install time, so no check is made.
            callback.onGranted();
        }
    }

    /**
     * Same flow as the fragment version, but the dialog text also names forWhat, and results go to
     * the activity.
     */
    public static void requestPermissionsFromActivity(FragmentActivity activity,
                                                      String permissionName,
                                                      String forWhat,
                                                      String[] permissions,
                                                      PermissionCallback callback) {
        // True from API 23, where permissions must be requested at runtime.
        boolean runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (runtimePermissions) {
            boolean allGranted = isAllPermissionsGranted(activity, permissions);
            if (allGranted) {
                callback.onGranted();
            } else {
                ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(activity,
                        "权限请求", "当前功能需要用到" + permissionName + "，用于" + forWhat + "，否则无法正常使用。", "授权");
                dialogBuilder.setCancelText("取消");
                dialogBuilder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 请求权限
                        RxPermissions rxPermissions = new RxPermissions(activity);
                        Consumer<Permission> consumer = new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                // As in the fragment version, the combined result counts as
                                // granted only if all the listed permissions were granted.
                                if (permission.granted) {
                                    // 用户已经同意该权限
                                    callback.onGranted();
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    ToastUtils.show(activity, "授权失败");
                                    // At least one denied permission can still be asked for again,
                                    // so only a toast and onDenied follow.
                                    callback.onDenied();
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    // 提醒用户手动打开权限
                                    callback.onDenied();
                                    // All denied permissions are set to not ask again. The user is
                                    // pointed to the settings screen after onDenied.
                                    ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(activity,
                                            "权限手动设置", "请在权限设置中授予\"" + permissionName + "\"，否则该功能无法使用", "去设置");
                                    dialogBuilder.setCancelText("取消");
                                    dialogBuilder.setListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Request code 9001 goes to the activity's
                                            // onActivityResult.
                                            openAppSettings(activity, 9001);
                                        }
                                    });
                                    dialogBuilder.show(false);
                                }
                            }
                        };

                        // The request starts on subscription, and one combined Permission is
                        // delivered.
                        rxPermissions.requestEachCombined(permissions).subscribe(consumer);
                    }
                });
                dialogBuilder.show(false);
            }
        } else {
            // Pre-API-23 devices hold install-time permissions, so the callback is granted
            // immediately.
            callback.onGranted();
        }
    }
}
