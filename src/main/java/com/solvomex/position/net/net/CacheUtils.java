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
    prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Saved user name and password; empty strings when none are saved.
   */
  public static UserPassword getUserPassword() {
    if (prefs == null) {
      return new UserPassword("", "");
    }
    return new UserPassword(prefs.getString(KEY_USER_NAME, ""), prefs.getString(KEY_PASSWORD, ""));
  }

  /**
   * ("", "") on logout.
   */
  public static void setUserNamePassword(String userName, String password) {
    if (prefs == null) {
      return;
    }
    prefs.edit()
        .putString(KEY_USER_NAME, userName == null ? "" : userName)
        .putString(KEY_PASSWORD, password == null ? "" : password)
        .apply();
  }

  /**
   * Never null: a new empty LoginVO when nothing (readable) is stored. Each call parses the stored
   * JSON again, so changes reach the cache only through setLoginData.
   */
  public static LoginVO getLoginData() {
    String json = prefs == null ? null : prefs.getString(KEY_LOGIN_DATA, null);
    if (json != null && !json.isEmpty()) {
      try {
        LoginVO loginVO = JsonUtils.fromJson(json, LoginVO.class);
        if (loginVO != null) {
          return loginVO;
        }
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    return new LoginVO();
  }

  /**
   * null clears the stored data.
   */
  public static void setLoginData(LoginVO loginVO) {
    if (prefs == null) {
      return;
    }
    if (loginVO == null) {
      prefs.edit().remove(KEY_LOGIN_DATA).apply();
    } else {
      prefs.edit().putString(KEY_LOGIN_DATA, JsonUtils.toJson(loginVO)).apply();
    }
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
    List<UserFeatureVO> features = getLoginData().getUserFeatures();
    if (features == null || feature == null) {
      return false;
    }
    long now = System.currentTimeMillis();
    for (UserFeatureVO userFeature : features) {
      if (userFeature != null && userFeature.getFeature() == feature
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
