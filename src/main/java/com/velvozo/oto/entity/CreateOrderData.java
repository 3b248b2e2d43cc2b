/*
 * Serializable order record that is passed between screens as an intent extra and serialized to
 * JSON when a new order is posted. The payment screen derives the full price as price plus
 * discount. It writes paidWay before paying, replaces price and discount for a new order, and
 * stores the id the server returns. Most fields have both a getter and a setter; submitTime has
 * only a getter, and massagerPhone and addressId have only setters.
 */
package com.velvozo.oto.entity;

import java.io.Serializable;

/**
 * 订单（新下单和我的订单共用）
 */
public class CreateOrderData implements Serializable {
    /**
     * Set from the server response after a new order is posted; an order paid directly must
     * already carry it.
     */
    private String id;
    private int status;
    /**
     * Start time as text; the payment screen drops everything from the last colon onward, so it
     * expects at least one colon.
     */
    private String orderTime;
    private String submitTime;
    /**
     * Quantity; the payment screen divides the full price by it to show a unit price.
     */
    private int amount;
    /**
     * Amount after the coupon; price plus discount gives the total before the coupon.
     */
    private int price;
    /**
     * Coupon amount taken off the total, or zero when no coupon is used.
     */
    private int discount;
    /**
     * A value of 30 shows the master label on the payment screen; any other value shows the other
     * label.
     */
    private int level;
    private int itemId;
    private String itemName;
    private int massagerId;
    private String massagerName;
    private String massagerPhone;
    private String photo;
    private String image;
    private GeoPoint geopoint;
    private String customerId;
    private String contact;
    private String phone;
    private String address;
    private String doorCode;
    private String addressId;
    /**
     * Payment way, written just before paying with the value chosen on the payment screen.
     */
    private String paidWay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getMassagerId() {
        return massagerId;
    }

    public void setMassagerId(int massagerId) {
        this.massagerId = massagerId;
    }

    public String getMassagerName() {
        return massagerName;
    }

    public void setMassagerName(String massagerName) {
        this.massagerName = massagerName;
    }

    public void setMassagerPhone(String massagerPhone) {
        this.massagerPhone = massagerPhone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public GeoPoint getGeopoint() {
        return geopoint;
    }

    public void setGeopoint(GeoPoint geopoint) {
        this.geopoint = geopoint;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDoorCode() {
        return doorCode;
    }

    public void setDoorCode(String doorCode) {
        this.doorCode = doorCode;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getPaidWay() {
        return paidWay;
    }

    public void setPaidWay(String paidWay) {
        this.paidWay = paidWay;
    }
}
