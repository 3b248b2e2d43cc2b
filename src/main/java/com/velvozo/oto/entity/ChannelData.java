/*
 * Holds a channel's numeric id and name, readable through getters only.
 */
package com.velvozo.oto.entity;

/**
 * 频道（全身推拿、局部理疗、足浴、油压）
 */
public class ChannelData {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
