package com.ralmenix.device_manager.newapp.keys;

public class Subkey {

    private int index;

    private int count;

    private QuadValues detail;

    private int[] pair;

    public Subkey() {

    }

    /**
     * The reverse of toArray: eight values read from data at offset.
     */
    public Subkey(int[] data, int offset) {
        index = data[offset];
        count = data[offset + 1];
        detail = new QuadValues();
        detail.setFirst(data[offset + 2]);
        detail.setSecond(data[offset + 3]);
        detail.setThird(data[offset + 4]);
        detail.setFourth(data[offset + 5]);
        pair = new int[]{data[offset + 6], data[offset + 7]};
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public QuadValues getDetail() {
        return detail;
    }

    public int[] getPair() {
        return pair;
    }

    /**
     * Eight values: index, count, detail first to fourth, pair[0], pair[1]. RoundData.flatten
     * writes the same order. detail must be set, and pair must hold at least two entries.
     */
    public int[] toArray() {
        int[] data = new int[8];

        data[0] = index;
        data[1] = count;
        data[2] = detail.getFirst();
        data[3] = detail.getSecond();
        data[4] = detail.getThird();
        data[5] = detail.getFourth();
        data[6] = pair[0];
        data[7] = pair[1];

        return data;
    }
}
