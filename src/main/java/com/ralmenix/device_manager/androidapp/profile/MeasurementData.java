package com.ralmenix.device_manager.androidapp.profile;

/**
 * An item of the key lists: name and unit are the two texts shown, values the key codes of a
 * combination, count the key code of a button, keyCode a button's assigned key. A button's name
 * is its name and its key's name its unit.
 */
public class MeasurementData {
    private String name;
    private String unit;
    private int count;
    private int[] values;
    private int keyCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setKeyName(String keyName) {
        this.unit = keyName;
    }

    public String getButtonName() {
        return name;
    }

    public void setButtonName(String buttonName) {
        this.name = buttonName;
    }
}
