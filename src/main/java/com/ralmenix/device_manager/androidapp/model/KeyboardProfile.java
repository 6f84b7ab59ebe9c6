/*
 * Serializable holder for a keyboard profile: five int arrays (key values, header, name, light
 * map, extra) and two ints for layout and backlight, all set and read without validation.
 */
package com.ralmenix.device_manager.androidapp.model;

import java.io.Serializable;

public class KeyboardProfile implements Serializable {
    /**
     * Setters keep the caller's array reference, so later writes to that array show through the
     * getters; no length is enforced.
     */
    private int[] keyValues;
    private int[] header;
    private int[] name;
    private int[] lightMap;
    private int[] extra;
    /**
     * Both scalars stay 0 until set.
     */
    private int layout;
    private int backlight;

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setKeyValues(int[] keyValues) {
        this.keyValues = keyValues;
    }

    public int[] getKeyValues() {
        return keyValues;
    }

    public void setBacklight(int backlight) {
        this.backlight = backlight;
    }

    public void setHeader(int[] header) {
        this.header = header;
    }

    public int[] getHeader() {
        return header;
    }

    public void setLightMap(int[] lightMap) {
        this.lightMap = lightMap;
    }

    public int[] getLightMap() {
        return lightMap;
    }

    public void setName(int[] name) {
        this.name = name;
    }

    public int[] getName() {
        return name;
    }

    public int getLayout() {
        return layout;
    }

    public void setExtra(int[] extra) {
        this.extra = extra;
    }

    public int getBacklight() {
        return backlight;
    }

    public int[] getExtra() {
        return extra;
    }
}
