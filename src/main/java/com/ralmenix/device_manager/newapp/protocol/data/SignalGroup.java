/*
 * Holds one thirty-two-entry group of a parsed frame: two samples, a size, five offsets and
 * twenty-four weights, each array stored by reference, with setters only.
 */
package com.ralmenix.device_manager.newapp.protocol.data;

public class SignalGroup {
    private int size;
    private int[] samples;
    private int[] offsets;
    private int[] weights;

    public void setSize(int size) {
        this.size = size;
    }

    public void setSamples(int[] samples) {
        this.samples = samples;
    }

    public void setOffsets(int[] offsets) {
        this.offsets = offsets;
    }

    public void setWeights(int[] weights) {
        this.weights = weights;
    }
}
