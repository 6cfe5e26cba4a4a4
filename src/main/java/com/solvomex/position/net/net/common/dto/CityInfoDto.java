/*
 * Body for city/info that carries one city string, fixed at construction since there is no setter.
 */
package com.solvomex.position.net.net.common.dto;

import com.solvomex.position.net.net.BaseDto;

/**
 * city is the province and city text.
 */
public class CityInfoDto extends BaseDto {

  private String city;

  public CityInfoDto(String city) {
    this.city = city;
  }
}
