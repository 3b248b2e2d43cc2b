// Stand-in for the Baidu location SDK's BDLocation: one fix, built by LocationClient.
package com.baidu.location;

public class BDLocation {
    String time;
    int locType;
    double latitude;
    double longitude;
    String addrStr;
    String city;

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }
}
