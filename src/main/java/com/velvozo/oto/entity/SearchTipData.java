/*
 * Holds one address suggestion, its place name and district. Both fields are settable so results
 * can be built field by field, and SearchTipAdapter shows both.
 */
package com.velvozo.oto.entity;

/**
 * 地址搜索提示
 */
public class SearchTipData {
    private String name;
    private String district;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
