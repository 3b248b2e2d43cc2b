/*
 * Serializable technician record with read-only fields, so it can be passed between screens as an
 * intent extra. It carries identity, level, sales, distance, photo, location, certification, phone
 * and a GeoPoint.
 */
package com.velvozo.oto.entity;

import java.io.Serializable;

/**
 * 技师
 */
public class MassagerData implements Serializable {
    private int id;
    private String name;
    private String realname;
    private String gender;
    private int sales;
    private double distance;
    private String company;
    private int level;
    private String photo;
    private String location;
    private String description;
    private String cert;
    private String phone;
    private GeoPoint geopoint;
    /**
     * The full-time flag is kept as a string rather than a boolean, and its getter keeps the
     * underscore spelling.
     */
    private String is_fullTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRealname() {
        return realname;
    }

    public String getGender() {
        return gender;
    }

    public int getSales() {
        return sales;
    }

    public double getDistance() {
        return distance;
    }

    public String getCompany() {
        return company;
    }

    public int getLevel() {
        return level;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getCert() {
        return cert;
    }

    public String getPhone() {
        return phone;
    }

    public GeoPoint getGeopoint() {
        return geopoint;
    }

    public String getIs_fullTime() {
        return is_fullTime;
    }
}
