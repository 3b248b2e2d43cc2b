/*
 * Serializable service item holding prices, serving time, sales figures, an image and several text
 * fields, all read-only through getters, so it can travel in an intent extra.
 */
package com.velvozo.oto.entity;

import java.io.Serializable;

/**
 * 服务项目
 */
public class ProjectData implements Serializable {
    private int id;
    private String name;
    private int price;
    /**
     * Master-level price kept beside price; the caller decides which one applies.
     */
    private int masterPrice;
    private int serveTime;
    private int minSales;
    private int sales;
    private String image;
    private String description;
    /**
     * Description text for the master level, paired with masterPrice.
     */
    private String masterDesc;
    private String taboo;
    private String note;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getMasterPrice() {
        return masterPrice;
    }

    public int getServeTime() {
        return serveTime;
    }

    public int getMinSales() {
        return minSales;
    }

    public int getSales() {
        return sales;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getMasterDesc() {
        return masterDesc;
    }

    public String getTaboo() {
        return taboo;
    }

    public String getNote() {
        return note;
    }
}
