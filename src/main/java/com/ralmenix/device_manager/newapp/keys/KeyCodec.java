/*
 * Converts between a flat 256-value array and a KeyBlock tree. decode copies fixed ranges into
 * fresh arrays and sub-objects, and encode writes the same ranges back, so decode followed by
 * encode reproduces the input. The two methods share no state. The layout exists only in their
 * matching offsets, so a change to one range must be made in both.
 */
package com.ralmenix.device_manager.newapp.keys;

import com.ralmenix.device_manager.androidapp.util.Logger;

public class KeyCodec {

    // Splits a 256-value block into its parts; returns null for missing or wrongly sized input.
    public static KeyBlock decode(int[] data) {
        // Stays null unless the length check passes, so callers must test the result.
        KeyBlock keyBlock = null;

        if (data != null && data.length == 256) {
            keyBlock = new KeyBlock();

            int[] intKey = new int[32];
            for (int i = 0; i < 32; i++) {
                intKey[i] = data[i];
            }
            keyBlock.setRawKey(intKey);

            KeyParts keyParts = new KeyParts();

            int[] f = new int[18];
            int[] m = new int[8];
            int[] b = new int[38];
            for (int i = 0; i < 18; i++) {
                f[i] = data[i + 32];
            }
            for (int i = 0; i < 8; i++) {
                m[i] = data[i + 32 + 18];
            }
            // Back covers 58 to 95, since 32 + 18 + 8 = 58, and 58 + 38 = 96 is where the button
            // modes begin.
            for (int i = 0; i < 38; i++) {
                b[i] = data[i + 32 + 18 + 8];
            }
            keyParts.setFront(f);
            keyParts.setMiddle(m);
            keyParts.setBack(b);

            keyBlock.setParts(keyParts);

            OctetBlock octetBlock = new OctetBlock();
            int[] v = new int[4];
            int psMode = data[96];
            int shareMode = data[97];
            int optionsMode = data[98];
            int fourth = data[99];
            for (int i = 0; i < 4; i++) {
                // 32 + 18 + 8 + 36 + 6 sums to 100, so v takes positions 100 to 103, the same
                // place encode writes with 96 + 4.
                v[i] = data[i + 32 + 18 + 8 + 36 + 6];
            }
            octetBlock.setPsMode(psMode);
            octetBlock.setFourth(fourth);
            octetBlock.setShareMode(shareMode);
            octetBlock.setOptionsMode(optionsMode);
            octetBlock.setValues(v);

            keyBlock.setButtonModes(octetBlock);

            Header header = new Header();
            int h1 = data[104];
            int h2 = data[105];
            int[] tail = new int[6];
            for (int i = 0; i < 6; i++) {
                tail[i] = data[i + 106];
            }

            // Speed comes from 104 and hold from 105. The setter order does not matter, since each
            // writes its own field.
            header.setHold(h2);
            header.setSpeed(h1);
            header.setTail(tail);

            keyBlock.setTurbo(header);

            // The stick source sits at 112. The remaining 143 values, 113 to 255, form the tail, so every
            // one of the 256 positions is used.
            int stickSource = data[112];
            keyBlock.setStickSource(stickSource);

            int[] stat = new int[143];
            for (int i = 0; i < 143; i++) {
                stat[i] = data[i + 112 + 1];
            }
            keyBlock.setTail(stat);

        } else {
            Logger.error("error", "Data error!");
        }

        return keyBlock;
    }

    /**
     * Needs every part set, with arrays at least as long as the ranges copied. A null part throws
     * NullPointerException and a short array throws ArrayIndexOutOfBoundsException. Extra array
     * entries are ignored. Unlike decode, nothing is checked first and no null is returned.
     */
    public static int[] encode(KeyBlock data) {
        int[] enc = new int[256];

        for (int i = 0; i < 32; i++) {
            enc[i] = data.getRawKey()[i];
        }

        for (int i = 0; i < 18; i++) {
            enc[i + 32] = data.getParts().getFront()[i];
        }

        for (int i = 0; i < 8; i++) {
            enc[i + 32 + 18] = data.getParts().getMiddle()[i];
        }

        for (int i = 0; i < 38; i++) {
            enc[i + 32 + 18 + 8] = data.getParts().getBack()[i];
        }

        enc[96] = data.getButtonModes().getPsMode();
        enc[97] = data.getButtonModes().getShareMode();
        enc[98] = data.getButtonModes().getOptionsMode();
        enc[99] = data.getButtonModes().getFourth();
        for (int i = 0; i < 4; i++) {
            enc[i + 96 + 4] = data.getButtonModes().getValues()[i];
        }

        enc[104] = data.getTurbo().getSpeed();
        enc[105] = data.getTurbo().getHold();
        for (int i = 0; i < 6; i++) {
            enc[i + 106] = data.getTurbo().getTail()[i];
        }

        enc[112] = data.getStickSource();
        // i + 113 runs from 113 up to 255, the last index, so the tail fills the array exactly.
        for (int i = 0; i < 143; i++) {
            enc[i + 112 + 1] = data.getTail()[i];
        }

        return enc;
    }
}
