/*
 * Holds one coupon: its id, discount amount, name, and the start and end of its validity as
 * strings, all read-only through getters.
 */
package com.velvozo.oto.entity;

/**
 * 优惠券
 */
public class CouponData {
    private int id;
    private int discount;
    private String name;
    private String validDateFrom;
    private String validDate;

    public int getId() {
        return id;
    }

    public int getDiscount() {
        return discount;
    }

    public String getName() {
        return name;
    }

    public String getValidDateFrom() {
        return validDateFrom;
    }

    public String getValidDate() {
        return validDate;
    }
}
