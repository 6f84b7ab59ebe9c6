/*
 * Holds the last 12 values of one 48-value SerialCodec item, at +36 to +47 from the item start.
 * They are stored in declaration order, start through gain, then the two table entries. toArray
 * returns them in the same order, so its output equals that slice of an encoded record.
 */
package com.ralmenix.device_manager.newapp.profile.model;

import java.io.Serializable;

public class SerialSubblock implements Serializable {

    private int start;

    private int middle;

    private int end;

    private int width;

    private int height;

    private int depth;

    private int scale;

    private int shift;

    private int phase;

    private int gain;

    /**
     * SerialCodec reads and writes exactly two entries, at +46 and +47.
     */
    private int[] table;

    public SerialSubblock() {

    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTable(int[] table) {
        this.table = table;
    }

    public int getMiddle() {
        return middle;
    }

    public void setMiddle(int middle) {
        this.middle = middle;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getShift() {
        return shift;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int[] getTable() {
        return table;
    }

    /**
     * Builds a fresh 12-value array. table must be set and hold at least two entries, or this
     * throws NullPointerException or ArrayIndexOutOfBoundsException; extra entries are dropped.
     * For item 0 the result matches positions 196 to 207 of SerialCodec.encode output.
     */
    public int[] toArray() {
        int[] data = new int[12];

        data[0] = start;
        data[1] = middle;
        data[2] = end;
        data[3] = width;
        data[4] = height;
        data[5] = depth;
        data[6] = scale;
        data[7] = shift;
        data[8] = phase;
        data[9] = gain;

        data[10] = table[0];
        data[11] = table[1];

        return data;
    }
}
