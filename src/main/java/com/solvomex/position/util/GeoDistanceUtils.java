package com.solvomex.position.util;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * 地理距离计算工具类
 */
public class GeoDistanceUtils {

    // 地球半径
    private static final double EARTH_RADIUS = 6378.137;

    /**
     * 计算两经纬度之间的直接距离
     *
     * @param lng1 经度1
     * @param lat1 纬度1
     * @param lng2 经度2
     * @param lat2 纬度2
     * @return m 返回真实距离 单位米
     */
    public static double distanceMeters(double lng1, double lat1, double lng2, double lat2) {
        // Haversine on a sphere of radius EARTH_RADIUS km. Arguments are in degrees, longitude
        // first.
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double difLat = radLat1 - radLat2;
        double difLng = toRadians(lng1) - toRadians(lng2);
        // 计算AB弧长所对应的圆心角弧度
        double radCorner = 2 * asin(sqrt(pow(sin(difLat / 2), 2) + cos(radLat1) * cos(radLat2) * pow(sin(difLng / 2), 2)));
        // Keeps four decimals of km, which is 0.1 m. For example, 1.23456 km becomes 1.2346 km and
        // is returned as 1234.6 m.
        double distance = Math.round(radCorner * EARTH_RADIUS * 10000);
        return (distance / 10000) * 1000;
    }

    private static double toRadians(double num) {
        return num * Math.PI / 180;
    }

}
