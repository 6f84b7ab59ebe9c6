/*
 * Carries the fixed middle section of a 256-value serial record: five arrays filling positions 32
 * to 157, then version and checksum. SerialCodec sets each field in decode and reads each in
 * encode, so none may be null when encoding.
 */
package com.ralmenix.device_manager.newapp.profile.model;

import java.io.Serializable;

public class SerialBlock implements Serializable {

    /**
     * 56 values at 32 to 87. Beta follows with 28 at 88 to 115.
     */
    private int[] alpha;

    private int[] beta;

    private int[] gamma;

    private int[] delta;

    private int[] epsilon;

    private int version;

    /**
     * Stored at 159 and copied unchanged in both directions.
     */
    private int checksum;

    public SerialBlock() {

    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setAlpha(int[] alpha) {
        this.alpha = alpha;
    }

    public int[] getAlpha() {
        return alpha;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void setBeta(int[] beta) {
        this.beta = beta;
    }

    public int[] getBeta() {
        return beta;
    }

    public void setGamma(int[] gamma) {
        this.gamma = gamma;
    }

    public int[] getGamma() {
        return gamma;
    }

    public void setDelta(int[] delta) {
        this.delta = delta;
    }

    public int[] getDelta() {
        return delta;
    }

    public void setEpsilon(int[] epsilon) {
        this.epsilon = epsilon;
    }

    public int[] getEpsilon() {
        return epsilon;
    }

    public int getVersion() {
        return version;
    }

    public int getChecksum() {
        return checksum;
    }
}
