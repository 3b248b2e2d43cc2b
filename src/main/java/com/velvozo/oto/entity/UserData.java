/*
 * Serializable user profile. Name, gender, image, phone and location can be changed through
 * setters, while id, userId, level and the coupon and address counts are read-only.
 */
package com.velvozo.oto.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserData implements Serializable {
    private int id;
    private String userId;
    private String realname;
    /**
     * The field and its accessors are spelled gendar, so callers use getGendar and setGendar.
     */
    private String gendar;
    private String image;
    private String phone;
    private GeoPoint geopoint;
    private int level;
    /**
     * Counts of coupons and addresses as ints, read-only here.
     */
    private int couponNum;
    private int addressNum;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getGendar() {
        return gendar;
    }

    public void setGendar(String gendar) {
        this.gendar = gendar;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public GeoPoint getGeopoint() {
        return geopoint;
    }

    public void setGeopoint(GeoPoint geopoint) {
        this.geopoint = geopoint;
    }

    public int getLevel() {
        return level;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public int getAddressNum() {
        return addressNum;
    }
}
