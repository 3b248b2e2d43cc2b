/*
 * Holds a city name, which the city adapter compares with the stored city.
 */
package com.velvozo.oto.entity;

/**
 * 城市
 */
public class CityData {
    private String name;

    public String getName() {
        return name;
    }
}
