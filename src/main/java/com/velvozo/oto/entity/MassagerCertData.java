/*
 * Holds a technician certification: its name, a description and three image address fields, all
 * read through getters only.
 */
package com.velvozo.oto.entity;

/**
 * 技师认证
 */
public class MassagerCertData {
    private String name;
    private String description;
    private String image1;
    private String image2;
    private String image3;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }
}
