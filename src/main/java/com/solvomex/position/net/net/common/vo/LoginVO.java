/*
 * Holds the login answer and offers typed reads of its config map that tolerate null. Both keyed
 * getters look the key up only when config is not null. A missing map, a missing key and a null
 * value therefore all fall back to def.
 */
package com.solvomex.position.net.net.common.vo;

import java.util.List;
import java.util.Map;

/**
 * Login answer, cached by CacheUtils: the user, the token sent with every request, the app
 * config (string values) and the user's paid features.
 */
public class LoginVO {

  private String userName;
  private String token;
  private Map<String, String> config;
  private List<UserFeatureVO> userFeatures;

  public String getUserName() {
    return userName;
  }

  public String getToken() {
    return token;
  }

  /**
   * Returns the field itself, not a copy, so changes made through it show up in the keyed getters.
   */
  public Map<String, String> getConfig() {
    return config;
  }

  public LoginVO setConfig(Map<String, String> config) {
    this.config = config;
    return this;
  }

  /**
   * def when the key is absent (or its value is null).
   */
  public String getConfig(String key, String def) {
    String value = config == null ? null : config.get(key);
    return value == null ? def : value;
  }

  /**
   * Boolean.parseBoolean of the value; def when the key is absent.
   */
  public boolean getConfigBoolean(String key, boolean def) {
    String value = config == null ? null : config.get(key);
    // The value is trimmed, and then only "true" in any letter case gives true. For example, "
    // TRUE " gives true, while "yes" or "1" gives false rather than def.
    return value == null ? def : Boolean.parseBoolean(value.trim());
  }

  public List<UserFeatureVO> getUserFeatures() {
    return userFeatures;
  }

  public LoginVO setUserFeatures(List<UserFeatureVO> userFeatures) {
    this.userFeatures = userFeatures;
    return this;
  }
}
