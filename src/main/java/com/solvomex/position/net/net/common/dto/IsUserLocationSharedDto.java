/*
 * Body for location/isShared that names the one user whose sharing setting is asked about.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

public class IsUserLocationSharedDto extends BaseDto {

  private String userName;

  public IsUserLocationSharedDto(String userName) {
    this.userName = userName;
  }
}
