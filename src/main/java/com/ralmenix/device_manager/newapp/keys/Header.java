package com.ralmenix.device_manager.newapp.keys;

public class Header {

    private int first;

    private int second;

    private int[] tail;

    public Header() {

    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setTail(int[] tail) {
        this.tail = tail;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int[] getTail() {
        return tail;
    }

    /**
     * Eight values: first, second, then tail[0..5]. This matches positions 104-111 of the KeyCodec
     * block. tail must be set with at least six entries.
     */
    public int[] toArray() {
        int[] data = new int[8];

        data[0] = first;
        data[1] = second;

        for (int i = 0; i < 6; i++) {
            data[i + 2] = tail[i];
        }

        return data;
    }
}
