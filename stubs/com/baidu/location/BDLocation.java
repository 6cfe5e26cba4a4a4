// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient delivers it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String networkLocationType;
    private final String addrStr;
    private final String province;
    private final String city;

    /**
     * Only this package-private constructor sets a fix here; the Baidu SDK's BDLocation has a
     * public constructor and setters.
     */
    BDLocation(double latitude, double longitude, float radius, String networkLocationType,
               String addrStr, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.networkLocationType = networkLocationType;
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** "ll" for a GPS fix, "wf" for a network (Wi-Fi) fix. */
    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
