/*
 * Splits a flat 256-value device configuration into the fixed sections of a KeyboardProfile, read
 * in order from offset 0: 4 header values, 64 name values, 16 light-map values, 96 key values, one
 * layout value, one backlight value and 74 extra values. ConfigEncoder.encodeConfig writes the
 * same offsets, so the two layouts mirror each other.
 */
package com.ralmenix.device_manager.androidapp.common;

import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;

public class ConfigDecoder {

    // Splits a raw 256-value config into its sections; returns null on any other length
    public static KeyboardProfile decodeConfig(int[] rawData){
        KeyboardProfile config = new KeyboardProfile();

        // A null array throws here, when its length is read.
        if (rawData.length != 256) {
            return null;
        }
        int[] bytes = new int[4];
        for (int i = 0; i < 4; i++) {
            // Masking keeps only the low 8 bits of each value, so -1 becomes 255 and 0x1FF becomes
            // 0xFF.
            bytes[i] = rawData[i] & 0xFF;
        }
        config.setHeader(bytes);

        bytes = new int[64];
        for (int i = 0; i < 64; i++) {
            bytes[i] = rawData[i+4] & 0xFF;
        }
        config.setName(bytes);

        bytes = new int[16];
        for (int i = 0; i < 16; i++) {
            bytes[i] = rawData[i+68] & 0xFF;
        }
        config.setLightMap(bytes);

        bytes = new int[96];
        for (int i = 0; i < 96; i++) {
            bytes[i] = rawData[i+84] & 0xFF;
        }
        config.setKeyValues(bytes);

        // Layout and backlight are copied as they are, without the 0xFF mask used for every array
        // section.
        config.setLayout(rawData[180]);

        config.setBacklight(rawData[181]);

        // 182 + 74 = 256, so this section runs to the last index.
        bytes = new int[74];
        for (int i = 0; i < 74; i++) {
            bytes[i] = rawData[i+182] & 0xFF;
        }
        config.setExtra(bytes);

        return config;
    }
}
