/*
 * Paid-feature names. LOCATION is the one AppUtils.isVipUser checks.
 */
package com.solvomex.position.net.net.constants;

/**
 * Paid features a user can hold (UserFeatureVO.feature).
 */
public enum FeatureEnum {
  LOCATION
}
