/*
 * Holds the eight values KeyCodec keeps at positions 96 to 103: four single mode values at 96 to
 * 99, then a four-entry values array at 100 to 103. toArray lays them out in the same order, so
 * its output equals that slice of an encoded block.
 */
package com.ralmenix.device_manager.newapp.keys;

public class OctetBlock {

    private int psMode;

    private int shareMode;

    private int optionsMode;

    /**
     * Read from position 99, right after the three named modes.
     */
    private int fourth;

    /**
     * Must hold four entries before KeyCodec.encode or toArray runs.
     */
    private int[] values;

    public OctetBlock() {

    }

    public int getPsMode() {
        return psMode;
    }

    public void setPsMode(int psMode) {
        this.psMode = psMode;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getShareMode() {
        return shareMode;
    }

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    public int getOptionsMode() {
        return optionsMode;
    }

    public void setOptionsMode(int optionsMode) {
        this.optionsMode = optionsMode;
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
     * dropped. Output order is psMode, shareMode, optionsMode, fourth, then values[0..3].
     */
    public int[] toArray() {
        int[] data = new int[8];

        data[0] = psMode;
        data[1] = shareMode;
        data[2] = optionsMode;
        data[3] = fourth;

        for (int i = 0; i < 4; i++) {
            data[i + 4] = values[i];
        }

        return data;
    }
}
