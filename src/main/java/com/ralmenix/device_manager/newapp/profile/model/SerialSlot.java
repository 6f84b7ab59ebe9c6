/*
 * Holds the first 36 values of one 48-value item in a SerialCodec record. The stored order differs
 * from the field order here. Relative to the item start, first to fourth sit at +0 to +3, limit at
 * +4 and offset at +5. Tags follow at +6 to +29, then mode, level, rank and weight at +30 to +33,
 * and keys at +34 and +35.
 */
package com.ralmenix.device_manager.newapp.profile.model;

import java.io.Serializable;

public class SerialSlot implements Serializable {

    private int first;

    private int second;

    private int third;

    private int fourth;

    private int offset;

    /**
     * SerialCodec.encode reads 24 entries, so a shorter array throws there.
     */
    private int[] tags;

    private int mode;

    private int level;

    private int rank;

    private int weight;

    /**
     * encode reads two entries; fewer throws.
     */
    private int[] keys;

    /**
     * Declared last but stored at +4, before offset.
     */
    private int limit;

    public SerialSlot() {

    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setTags(int[] tags) {
        this.tags = tags;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setKeys(int[] keys) {
        this.keys = keys;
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

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int[] getTags() {
        return tags;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int[] getKeys() {
        return keys;
    }

    public int getLimit() {
        return limit;
    }
}
