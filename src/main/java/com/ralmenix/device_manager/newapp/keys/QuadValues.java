package com.ralmenix.device_manager.newapp.keys;

/**
 * An LED entry's colour: red, green, blue, then its position on the colour bar. Subkey.toArray and
 * RoundData.flatten write them in that order, so that order is part of their layouts.
 */
public class QuadValues {

    private int red;
    private int green;
    private int blue;
    private int colorPosition;

    public QuadValues() {

    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }
}
