package com.ralmenix.device_manager.androidapp.model;

import java.io.Serializable;

/**
 * Serializable value holder for one keyboard setup. Setters keep the caller's arrays, not copies,
 * so later writes to those arrays show through the getters. Array fields stay null until set.
 */
public class KeyboardProfile implements Serializable {
    private int[] keyMap;
    private int[] comboMap;
    private int[] macroMap;
    private int[] lightMap;
    private int[] extra;
    private int layout;
    private int mode;

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setKeyMap(int[] keyMap) {
        this.keyMap = keyMap;
    }

    public int[] getKeyMap() {
        return keyMap;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setComboMap(int[] comboMap) {
        this.comboMap = comboMap;
    }

    public int[] getComboMap() {
        return comboMap;
    }

    public void setLightMap(int[] lightMap) {
        this.lightMap = lightMap;
    }

    public int[] getLightMap() {
        return lightMap;
    }

    public void setMacroMap(int[] macroMap) {
        this.macroMap = macroMap;
    }

    public int[] getMacroMap() {
        return macroMap;
    }

    public int getLayout() {
        return layout;
    }

    public void setExtra(int[] extra) {
        this.extra = extra;
    }

    public int getMode() {
        return mode;
    }

    public int[] getExtra() {
        return extra;
    }
}
