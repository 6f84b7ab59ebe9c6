package com.ralmenix.device_manager.newapp.keys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoundData {

    private int mode;

    private int[] levels;

    private List<Subkey> entries;

    public RoundData() {

    }

    /**
     * The reverse of flatten: one LED's 32 values read from data at offset.
     */
    public RoundData(int[] data, int offset) {
        mode = data[offset];
        levels = Arrays.copyOfRange(data, offset + 1, offset + 8);
        entries = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            entries.add(new Subkey(data, offset + 8 + i * 8));
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<Subkey> getEntries() {
        return entries;
    }

    /**
     * Fixed 32-value layout: mode at 0, then levels[0..6] at 1-7, then three 8-value entries
     * starting at 8, 16 and 24, each in Subkey.toArray order. Needs at least seven levels and
     * three entries.
     */
    public int[] flatten() {
        int[] data = new int[32];

        data[0] = mode;

        for (int i = 0; i < 7; i++) {
            data[i + 1] = levels[i];
        }

        for (int i = 0; i < 3; i++) {
            data[8 + i * 8] = entries.get(i).getIntensity();
            data[8 + i * 8 + 1] = entries.get(i).getCount();
            data[8 + i * 8 + 2] = entries.get(i).getColor().getRed();
            data[8 + i * 8 + 3] = entries.get(i).getColor().getGreen();
            data[8 + i * 8 + 4] = entries.get(i).getColor().getBlue();
            data[8 + i * 8 + 5] = entries.get(i).getColor().getColorPosition();
            data[8 + i * 8 + 6] = entries.get(i).getPair()[0];
            data[8 + i * 8 + 7] = entries.get(i).getPair()[1];
        }

        return data;
    }
}
