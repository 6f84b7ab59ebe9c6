package com.ralmenix.device_manager.newapp.keys;

/**
 * Eight-value block filling positions 96 to 103 of the KeyCodec block: four single fields, then a
 * four-entry array.
 */
public class OctetBlock {

    private int first;

    private int second;

    private int third;

    private int fourth;

    private int[] values;

    public OctetBlock() {

    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public int getFourth() {
        return fourth;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

    public int[] getValues() {
        return values;
    }

    /**
     * values must be set and hold at least four entries, or this throws; extra entries are
     * dropped. Output order is first, second, third, fourth, then values[0..3].
     */
    public int[] toArray() {
        int[] data = new int[8];

        data[0] = first;
        data[1] = second;
        data[2] = third;
        data[3] = fourth;

        for (int i = 0; i < 4; i++) {
            data[i + 4] = values[i];
        }

        return data;
    }
}
