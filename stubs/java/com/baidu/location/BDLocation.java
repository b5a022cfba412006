// Stand-in for the Baidu location SDK (a location device, not served): one position report, with
// its address parts.
package com.baidu.location;

public class BDLocation {
    /**
     * These type codes are 1 to 6 in this stub, unlike the Baidu SDK, whose codes differ (61 for
     * GPS, 161 for network).
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeServerError = 4;
    public static final int TypeNetWorkException = 5;
    public static final int TypeCriteriaException = 6;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int locType;
    String country;
    String province;
    String city;
    String district;

    BDLocation(double latitude, double longitude, float radius, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.locType = locType;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    public int getLocType() { return locType; }

    public String getCountry() { return country; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }
}
