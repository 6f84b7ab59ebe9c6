/*
 * Holds the two bounds with no check between them; both start at 0, and min may be set above max.
 */
package com.ralmenix.device_manager.androidapp.profile;

/**
 * A pair of ints, min and max.
 */
public class IntRange {
    private int min;
    private int max;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
