/*
 * Holds an advertisement image address; two instances are equal exactly when their image strings
 * are equal, and two null images also count as equal.
 */
package com.velvozo.oto.entity;

/**
 * 广告图
 */
public class AdvertiseData {
    private String image;

    public String getImage() {
        return image;
    }

    // 按图片地址比较，相同的广告不替换缓存
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdvertiseData)) {
            return false;
        }
        String other = ((AdvertiseData) o).image;
        return image == null ? other == null : image.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null image hashes to 0, otherwise to the string's own hash.
        return image == null ? 0 : image.hashCode();
    }
}
