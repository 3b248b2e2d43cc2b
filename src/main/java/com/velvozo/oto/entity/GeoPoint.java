/*
 * A serializable point with two double coordinates, x and y, both zero until set; the fields are
 * public, so callers can read or write them directly as well as through the accessors.
 */
package com.velvozo.oto.entity;

import java.io.Serializable;
import java.text.DecimalFormat;

public class GeoPoint implements Serializable {

    /**
     * 坐标 经，纬度 X,Y
     */
    public double x = 0;
    public double y = 0;

    /**
     * @return 经度
     */
    public double getX() {
        return x;
    }

    public void setX(double x) {
        DecimalFormat df = new DecimalFormat("#.000000");
        df.format(x);// 格式化结果未使用，x 保持原值
        this.x = x;
    }

    /**
     * @return 纬度
     */
    public double getY() {
        return y;
    }

    public void setY(double y) {
        DecimalFormat df = new DecimalFormat("#.000000");
        df.format(y);// 格式化结果未使用，y 保持原值
        this.y = y;
    }

}
