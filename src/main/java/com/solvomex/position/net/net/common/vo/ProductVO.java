/*
 * Describes a VIP product and the features it grants, as listed by vip/products. checked is the
 * only field with a setter and lives only on the client, so a list can mark the user's choice.
 * Each ProductFeature says whether it limits an amount, whether it expires, and for how long in
 * ExpireUnit units.
 */
package com.solvomex.position.net.net.common.vo;

import com.solvomex.position.net.net.constants.FeatureEnum;

import java.math.BigDecimal;
import java.util.List;

/**
 * A VIP product. checked is client-only selection state (transient, so Gson neither reads nor
 * writes it).
 */
public class ProductVO {

  private long id;
  private String name;
  /**
   * BigDecimal keeps the price exact, so an amount such as 0.1 is held without binary rounding.
   */
  private BigDecimal price;
  private List<ProductFeature> productFeatures;
  private transient boolean checked;

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public BigDecimal getPrice() {
    return price;
  }

  public List<ProductFeature> getProductFeatures() {
    return productFeatures;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  /**
   * Validity units. desc holds a short display word for each unit.
   */
  public enum ExpireUnit {
    DAY("天"),
    MONTH("月"),
    YEAR("年");

    private final String desc;

    ExpireUnit(String desc) {
      this.desc = desc;
    }

    public String getDesc() {
      return desc;
    }
  }

  /**
   * What the product grants: an amount limit and/or a validity of expireLength expireUnits.
   */
  public static class ProductFeature {

    private FeatureEnum feature;
    private boolean limitAmount;
    private String amountDesc;
    private boolean limitExpireTime;
    /**
     * Used together with expireUnit when limitExpireTime is true. For example, 3 with MONTH gives
     * three months of validity.
     */
    private int expireLength;
    private ExpireUnit expireUnit;

    public FeatureEnum getFeature() {
      return feature;
    }

    public boolean isLimitAmount() {
      return limitAmount;
    }

    public String getAmountDesc() {
      return amountDesc;
    }

    public boolean isLimitExpireTime() {
      return limitExpireTime;
    }

    public int getExpireLength() {
      return expireLength;
    }

    public ExpireUnit getExpireUnit() {
      return expireUnit;
    }
  }
}
