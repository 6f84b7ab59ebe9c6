package com.ralmenix.device_manager.newapp.keys;

public class Subkey {

    private int intensity;

    private int count;

    private QuadValues color;

    private int[] pair;

    public Subkey() {

    }

    /**
     * The reverse of toArray: eight values read from data at offset.
     */
    public Subkey(int[] data, int offset) {
        intensity = data[offset];
        count = data[offset + 1];
        color = new QuadValues();
        color.setRed(data[offset + 2]);
        color.setGreen(data[offset + 3]);
        color.setBlue(data[offset + 4]);
        color.setColorPosition(data[offset + 5]);
        pair = new int[]{data[offset + 6], data[offset + 7]};
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getCount() {
        return count;
    }

    public QuadValues getColor() {
        return color;
    }

    public int[] getPair() {
        return pair;
    }

    /**
     * Eight values: intensity, count, color red, green, blue and position, pair[0], pair[1].
     * RoundData.flatten writes the same order. color must be set, and pair must hold at least two
     * entries.
     */
    public int[] toArray() {
        int[] data = new int[8];

        data[0] = intensity;
        data[1] = count;
        data[2] = color.getRed();
        data[3] = color.getGreen();
        data[4] = color.getBlue();
        data[5] = color.getColorPosition();
        data[6] = pair[0];
        data[7] = pair[1];

        return data;
    }
}
