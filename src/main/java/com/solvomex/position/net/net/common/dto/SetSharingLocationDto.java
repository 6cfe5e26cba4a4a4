/*
 * Body for location/setShare that carries the caller's new sharing choice as one boolean.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

public class SetSharingLocationDto extends BaseDto {

  private boolean shareLocation;

  public SetSharingLocationDto(boolean shareLocation) {
    this.shareLocation = shareLocation;
  }
}
