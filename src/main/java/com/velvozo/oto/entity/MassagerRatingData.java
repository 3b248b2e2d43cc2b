/*
 * Holds one rating of a technician: stars, comment, time, and the ids of the customer, the
 * technician and the service item. The customer name and phone fields have getters only, while
 * every other field can also be set, so a new rating can be built locally.
 */
package com.velvozo.oto.entity;

/**
 * 技师评价（customer_ 开头的字段由 "customer." 转来）
 */
public class MassagerRatingData {
    /**
     * Star count as an int; no range is checked here.
     */
    private int star;
    private String comment;
    private String customer_realname;
    private String customer_phone;
    private String rateTime;
    private String customerId;
    private int massagerId;
    private int serviceItemId;

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomer_realname() {
        return customer_realname;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public String getRateTime() {
        return rateTime;
    }

    public void setRateTime(String rateTime) {
        this.rateTime = rateTime;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getMassagerId() {
        return massagerId;
    }

    public void setMassagerId(int massagerId) {
        this.massagerId = massagerId;
    }

    public int getServiceItemId() {
        return serviceItemId;
    }

    public void setServiceItemId(int serviceItemId) {
        this.serviceItemId = serviceItemId;
    }
}
