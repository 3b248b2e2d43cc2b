/*
 * Serializable saved address holding contact, phone, location text, door code, type and a
 * GeoPoint. id has only a getter and cityId only a setter; every other field has both.
 */
package com.velvozo.oto.entity;

import java.io.Serializable;

/**
 * 用户地址
 */
public class UserAddressData implements Serializable {
    private int id;
    private int cityId;
    private String contact;
    private String phone;
    private String location;
    /**
     * The door code is kept apart from the location text.
     */
    private String doorCode;
    private String addressType;
    /**
     * Stored as a GeoPoint, the same type that the order and user records carry.
     */
    private GeoPoint geopoint;

    public int getId() {
        return id;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDoorCode() {
        return doorCode;
    }

    public void setDoorCode(String doorCode) {
        this.doorCode = doorCode;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public GeoPoint getGeopoint() {
        return geopoint;
    }

    public void setGeopoint(GeoPoint geopoint) {
        this.geopoint = geopoint;
    }
}
