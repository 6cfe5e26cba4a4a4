/*
 * Static wrapper over one private SharedPreferences file holding the saved user name, the password
 * and the last LoginVO serialized as JSON. Every accessor reads prefs directly, so init must run
 * first. Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background. canUse reads the stored LoginVO's feature list on each call to decide whether a
 * feature is currently active.
 */
package com.solvomex.position.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvomex.position.json.JsonUtils;
import com.solvomex.position.net.net.common.vo.LoginVO;
import com.solvomex.position.net.net.common.vo.UserFeatureVO;
import com.solvomex.position.net.net.constants.FeatureEnum;

import java.util.List;

/**
 * Saved credentials and the last LoginVO (as JSON), kept in the preferences file "login_cache".
 * Usable after init(Context), which MyApplication calls in onCreate.
 */
public class CacheUtils {

  private static final String PREFS_NAME = "login_cache";
  private static final String KEY_USER_NAME = "user_name";
  private static final String KEY_PASSWORD = "password";
  private static final String KEY_LOGIN_DATA = "login_data";

  private static SharedPreferences prefs;

  public static void init(Context context) {
    // The application context is used, so the static field never holds an Activity.
    prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Saved user name and password; empty strings when none are saved.
   */
  public static UserPassword getUserPassword() {
    return new UserPassword(prefs.getString(KEY_USER_NAME, ""), prefs.getString(KEY_PASSWORD, ""));
  }

  /**
   * ("", "") on logout.
   */
  public static void setUserNamePassword(String userName, String password) {
    // Both keys are written in one edit, so the name and the password change together.
    prefs.edit().putString(KEY_USER_NAME, userName).putString(KEY_PASSWORD, password).apply();
  }

  /**
   * Never null: a new empty LoginVO when nothing is stored (before the first login).
   */
  public static LoginVO getLoginData() {
    String json = prefs.getString(KEY_LOGIN_DATA, null);
    // Each call parses the stored JSON again. Edits to the returned object are stored only by
    // passing it to setLoginData.
    return json == null ? new LoginVO() : JsonUtils.fromJson(json, LoginVO.class);
  }

  public static void setLoginData(LoginVO loginVO) {
    // Replaces the whole stored object. HttpUtils' interceptor reads the token from here on the
    // next request.
    prefs.edit().putString(KEY_LOGIN_DATA, JsonUtils.toJson(loginVO)).apply();
  }

  /**
   * Mode in which push init waits for the location-permission dialog and the system permission
   * request is skipped (MainFragment.startLocating / showPermissionRequestDialog /
   * hasLocationPermission, WelcomeActivity.enterMain). Off: in that mode hasLocationPermission()
   * is always false and the system request is never made, so the app could never locate.
   */
  public static boolean isNeedLocPermission() {
    return false;
  }

  /**
   * True when the stored login data holds the feature and it has not expired (expireTime 0 =
   * never expires).
   */
  public static boolean canUse(FeatureEnum feature) {
    // The stored login data is parsed again on every call.
    List<UserFeatureVO> features = getLoginData().getUserFeatures();
    if (features == null) {
      return false;
    }
    long now = System.currentTimeMillis();
    for (UserFeatureVO userFeature : features) {
      // expireTime is compared with System.currentTimeMillis, so it is in epoch milliseconds. For
      // example, 0 passes, and a time one second in the past fails.
      if (userFeature.getFeature() == feature
          && (userFeature.getExpireTime() == 0 || userFeature.getExpireTime() > now)) {
        return true;
      }
    }
    return false;
  }

  public static class UserPassword {

    private final String userName;
    private final String password;

    public UserPassword(String userName, String password) {
      this.userName = userName;
      this.password = password;
    }

    public String getUserName() {
      return userName;
    }

    public String getPassword() {
      return password;
    }
  }
}
