/*
 * Holds one sixteen-entry group of a parsed frame: four indices, a count and eleven values, stored
 * by reference with setters only.
 */
package com.ralmenix.device_manager.newapp.protocol.data;

public class MetaGroup {
    private int count;
    private int[] indices;
    private int[] values;

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndices(int[] indices) {
        this.indices = indices;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
