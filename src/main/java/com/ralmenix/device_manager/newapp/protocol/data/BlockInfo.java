/*
 * Holds one eight-entry block of a parsed frame: channel, gain and mode as single values, then
 * three weights and two coefficients kept by reference, with setters only.
 */
package com.ralmenix.device_manager.newapp.protocol.data;

public class BlockInfo {
    private int channel;
    private int gain;
    private int mode;
    private int[] weights;
    private int[] coefficients;

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setWeights(int[] weights) {
        this.weights = weights;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setCoefficients(int[] coefficients) {
        this.coefficients = coefficients;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
