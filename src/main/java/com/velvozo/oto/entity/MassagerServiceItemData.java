package com.velvozo.oto.entity;

/**
 * 技师的服务项目
 */
public class MassagerServiceItemData {
    private int serviceItemId;
    private String name;
    private int price;
    private int masterPrice;
    private int serveTime;
    private int minSales;
    private String image;

    public int getServiceItemId() {
        return serviceItemId;
    }

    public void setServiceItemId(int serviceItemId) {
        this.serviceItemId = serviceItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMasterPrice() {
        return masterPrice;
    }

    public void setMasterPrice(int masterPrice) {
        this.masterPrice = masterPrice;
    }

    public int getServeTime() {
        return serveTime;
    }

    public void setServeTime(int serveTime) {
        this.serveTime = serveTime;
    }

    public int getMinSales() {
        return minSales;
    }

    public void setMinSales(int minSales) {
        this.minSales = minSales;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
