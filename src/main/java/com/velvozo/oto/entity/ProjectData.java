package com.velvozo.oto.entity;

import java.io.Serializable;

/**
 * 服务项目
 */
public class ProjectData implements Serializable {
    private int id;
    private String name;
    private int price;
    private int masterPrice;
    private int serveTime;
    private int minSales;
    private int sales;
    private String image;
    private String description;
    private String masterDesc;
    private String taboo;
    private String note;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMasterDesc() {
        return masterDesc;
    }

    public void setMasterDesc(String masterDesc) {
        this.masterDesc = masterDesc;
    }

    public String getTaboo() {
        return taboo;
    }

    public void setTaboo(String taboo) {
        this.taboo = taboo;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
