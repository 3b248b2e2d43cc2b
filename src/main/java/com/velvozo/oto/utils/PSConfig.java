/*
 * Keeps the app's persisted settings in one private SharedPreferences file behind a process-wide
 * singleton: the login flag and token, the first-start flag, location and city, order coordinates
 * and four channel ids. Every getter supplies its own default for a missing key. Every setter
 * writes through commit, which persists synchronously before returning. The preferences object is
 * set only when getInstance receives a context, so the first call needs one.
 */
package com.velvozo.oto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置（SharedPreferences），单例
 */
public class PSConfig {
    /**
     * Name of the preferences file; changing it leaves every stored value behind in the old file.
     */
    private static final String NAME = "daldevel_config";
    private static PSConfig instance;
    private SharedPreferences sp;

    /**
     * 创建之后 context 可以为 null（沿用上次的配置）
     */
    public static synchronized PSConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PSConfig();
        }
        if (context != null) {
            // The application context keeps the singleton from holding on to an Activity; each
            // call with a context rebinds to the same named file.
            instance.sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    // 退出登录时写入 "null"
    public String getToken() {
        // The default is the four-letter string "null", not a Java null, so a caller checking for
        // a missing token compares against that text.
        return sp.getString("token", "null");
    }

    public void setToken(String token) {
        sp.edit().putString("token", token).commit();
    }

    public boolean isLogin() {
        return sp.getBoolean("login", false);
    }

    public void setLogin(boolean login) {
        sp.edit().putBoolean("login", login).commit();
    }

    // 第一次启动显示引导页
    public boolean isAppFirstStart() {
        // Defaults to true, so a fresh install reports a first start until setAppFirstStart(false)
        // is stored.
        return sp.getBoolean("appFirstStart", true);
    }

    public void setAppFirstStart(boolean appFirstStart) {
        sp.edit().putBoolean("appFirstStart", appFirstStart).commit();
    }

    // 是否保存定位坐标
    public boolean isLocation() {
        return sp.getBoolean("location", true);
    }

    public void setLocation(boolean location) {
        sp.edit().putBoolean("location", location).commit();
    }

    public String getCity() {
        return sp.getString("city", "上海");
    }

    public void setCity(String city) {
        sp.edit().putString("city", city).commit();
    }

    public String getLocationAddress() {
        return sp.getString("locationAddress", "");
    }

    public void setLocationAddress(String locationAddress) {
        sp.edit().putString("locationAddress", locationAddress).commit();
    }

    /**
     * Coordinates are stored as floats, about seven significant digits, and read back as 0 when
     * never saved.
     */
    public float getLatitude() {
        return sp.getFloat("latitude", 0);
    }

    public void setLatitude(float latitude) {
        sp.edit().putFloat("latitude", latitude).commit();
    }

    public float getLongitude() {
        return sp.getFloat("longitude", 0);
    }

    public void setLongitude(float longitude) {
        sp.edit().putFloat("longitude", longitude).commit();
    }

    // 下单地址的坐标
    public float getOrderAddressLat() {
        return sp.getFloat("orderAddressLat", 0);
    }

    public void setOrderAddressLat(float lat) {
        sp.edit().putFloat("orderAddressLat", lat).commit();
    }

    public float getOrderAddressLon() {
        return sp.getFloat("orderAddressLon", 0);
    }

    public void setOrderAddressLon(float lon) {
        sp.edit().putFloat("orderAddressLon", lon).commit();
    }

    // 频道 id，-1 表示未加载
    public int getFullId() {
        // The four channel-id getters share the same -1 default, so one check against -1 works for
        // all of them.
        return sp.getInt("fullId", -1);
    }

    public void setFullId(int id) {
        sp.edit().putInt("fullId", id).commit();
    }

    public int getParticalId() {
        return sp.getInt("particalId", -1);
    }

    public void setParticalId(int id) {
        sp.edit().putInt("particalId", id).commit();
    }

    public int getFootId() {
        return sp.getInt("footId", -1);
    }

    public void setFootId(int id) {
        sp.edit().putInt("footId", id).commit();
    }

    public int getOilId() {
        return sp.getInt("oilId", -1);
    }

    public void setOilId(int id) {
        sp.edit().putInt("oilId", id).commit();
    }
}
