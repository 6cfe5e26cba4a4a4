/*
 * Gson model of the geocoder answer. The nested static classes mirror the JSON nesting, so Gson
 * can build them without an outer instance. status is kept as the raw string.
 */
package com.solvomex.position.bean;

/**
 * Answer of the Baidu geocoder:
 * {"status":"OK","result":{"location":{"lng":..,"lat":..},"precise":..,"confidence":..,"level":..}}.
 * An unknown address comes back with "result":[], which Gson cannot read into ResultBean (the
 * callers catch that and report "not found").
 */
public class PhoneAddressBean {

    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private LocationBean location;
        private int precise;
        private int confidence;
        private String level;
        /**
         * Not part of the JSON: the number whose region was geocoded, set by the caller.
         */
        private String phoneNumber;

        public LocationBean getLocation() {
            return location;
        }

        /**
         * The caller tags a parsed result with its number after parsing.
         */
        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public static class LocationBean {

            /**
             * Gson leaves both at 0.0 when the JSON has no such fields.
             */
            private double lng;
            private double lat;

            public double getLng() {
                return lng;
            }

            public double getLat() {
                return lat;
            }
        }
    }
}
