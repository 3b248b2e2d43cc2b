/*
 * Holds one service item a technician offers: item id, name, normal and master prices, serving
 * time, minimum sales and image, all read-only through getters.
 */
package com.velvozo.oto.entity;

/**
 * 技师的服务项目
 */
public class MassagerServiceItemData {
    private int serviceItemId;
    private String name;
    private int price;
    /**
     * Separate price for the master level, kept beside the normal price.
     */
    private int masterPrice;
    private int serveTime;
    private int minSales;
    private String image;

    public int getServiceItemId() {
        return serviceItemId;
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

    public String getImage() {
        return image;
    }
}
