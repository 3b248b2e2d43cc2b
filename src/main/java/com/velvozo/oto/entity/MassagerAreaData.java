/*
 * A plain record linking one massager to one area. It carries the area name, the massager's string
 * user id and real name, and three integer ids: one for the record itself, one for the massager
 * and one for the area. Each field has a getter and a setter that read or replace it directly,
 * with no validation or conversion.
 */
package com.velvozo.oto.entity;

public class MassagerAreaData {
    private String area_name;
    /**
     * Kept as a String, separate from the integer massagerId below; the two are set independently.
     */
    private String massager_userId;
    private String massager_realname;
    private int id;
    private int massagerId;
    private int areaId;

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getMassager_userId() {
        return massager_userId;
    }

    public void setMassager_userId(String massager_userId) {
        this.massager_userId = massager_userId;
    }

    public String getMassager_realname() {
        return massager_realname;
    }

    public void setMassager_realname(String massager_realname) {
        this.massager_realname = massager_realname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMassagerId() {
        return massagerId;
    }

    public void setMassagerId(int massagerId) {
        this.massagerId = massagerId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }
}
