/*
 * Plain mutable holder with one getter and setter per field, and no validation. Every field stays
 * null until its setter runs, so readers must handle a null province, city or area.
 */
package com.solvomex.position.bean;

/**
 * Region of a phone number read from phone.db: carrier type, province, city and area.
 */
public class NumberAddressBean {

    private String type;
    private String province;
    private String city;
    private String area;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
