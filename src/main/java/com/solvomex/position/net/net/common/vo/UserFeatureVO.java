/*
 * One feature the user holds, filled only from the answer since there are no setters. feature says
 * which one, and expireTime and amount bound its use.
 */
package com.solvomex.position.net.net.common.vo;

import com.solvomex.position.net.net.constants.FeatureEnum;

/**
 * A feature the user holds: expireTime in millis (0 = never expires), amount (-1 = unlimited).
 */
public class UserFeatureVO {

  private FeatureEnum feature;
  private long expireTime;
  private int amount;

  public FeatureEnum getFeature() {
    return feature;
  }

  public long getExpireTime() {
    return expireTime;
  }

  public int getAmount() {
    return amount;
  }
}
