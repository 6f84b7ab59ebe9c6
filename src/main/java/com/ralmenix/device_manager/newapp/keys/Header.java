package com.ralmenix.device_manager.newapp.keys;

public class Header {

    private int speed;

    private int hold;

    private int[] tail;

    public Header() {

    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTail(int[] tail) {
        this.tail = tail;
    }

    public int getHold() {
        return hold;
    }

    public void setHold(int hold) {
        this.hold = hold;
    }

    public int[] getTail() {
        return tail;
    }

    /**
     * Eight values: speed, hold, then tail[0..5]. This matches positions 104-111 of the KeyCodec
     * block. tail must be set with at least six entries.
     */
    public int[] toArray() {
        int[] data = new int[8];

        data[0] = speed;
        data[1] = hold;

        for (int i = 0; i < 6; i++) {
            data[i + 2] = tail[i];
        }

        return data;
    }
}
