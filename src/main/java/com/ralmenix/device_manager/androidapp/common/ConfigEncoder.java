/*
 * Flattens profile objects back into int arrays. encodeConfig writes a KeyboardProfile into the
 * 256-value layout that ConfigDecoder reads. encodeRecord builds a 404-value record in this order:
 * the ConfigRecord's header, name and checksum, then two profile blocks serialized by
 * encodeBlockB, then the tail. Every section is a plain index copy from a getter, so each getter's
 * array must be long enough for its slice.
 */
package com.ralmenix.device_manager.androidapp.common;

import com.ralmenix.device_manager.androidapp.model.ConfigBitfields;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.model.Profile;

public class ConfigEncoder {
    public static int[] encodeConfig(KeyboardProfile config) {
        // Each getter array must be at least as long as its slice, e.g. getKeyValues needs 96
        // entries, or an index error is thrown. Values are copied without masking.
        int[] rawData = new int[256];

        for (int i = 0; i < 4; i++) {
            rawData[i] = config.getHeader()[i];
        }

        for (int i = 4; i < 68; i++) {
            rawData[i] = config.getName()[i-4];
        }

        for (int i = 68; i < 84; i++) {
            rawData[i] = config.getLightMap()[i-68];
        }

        for (int i = 84; i < 180; i++) {
            rawData[i] = config.getKeyValues()[i-84];
        }

        // Single values at 180 and 181, the same offsets ConfigDecoder reads.
        rawData[180] = config.getLayout();

        rawData[181] = config.getBacklight();

        for (int i = 182; i < 256; i++) {
            rawData[i] = config.getExtra()[i - 182];
        }

        return rawData;
    }

    /**
     * Serializes one Profile into a 149-slot array at fixed offsets: 48 button values, pad mode,
     * 11 header values, two packed flag bytes, then single values and short arrays up to index
     * 147. getButtons needs 48 entries, getCurve 21, getExtraData 23, and every other array getter
     * at least as many as its loop copies.
     */
    private static int[] encodeBlockB(Profile block) {
        int[] rawData = new int[149];

        for (int i = 0; i < 48; i++) {
            rawData[i] = block.getButtons()[i];
        }
        rawData[48] = block.getPadMode();
        for (int i = 49; i < 60; i++) {
            rawData[i] = block.getHeaderData()[i - 49];
        }

        // Each byte packs eight flags, the first getter of a group being the lowest bit
        ConfigBitfields b = block.getFlags();
        // Each flag getter must concatenate as a single 0 or 1 digit, or parsing throws. Example:
        // bit0 and bit1 set, the rest clear, gives "00000011", which is 3.
        rawData[60] = Integer.valueOf(
                "" + b.getFlagBit7() + b.getVerticalLook() + b.getFlagBit5() + b.getFlagBit4() +
                    b.getWalkHold() + b.getQuickHold() + b.getSnipeHold() +	b.getBacklight(), 2);
        rawData[61] = Integer.valueOf(
            "" + b.getFlagP() + b.getFlagO() + b.getFlagN() + b.getFlagM() +
            b.getFlagL() + b.getFlagK() + b.getFlagJ() + b.getFlagI(), 2);

        rawData[62] = block.getSnipeX();
        rawData[63] = block.getSnipeY();
        rawData[64] = block.getQuickOutput();
        rawData[65] = block.getWalkValue();
        rawData[66] = block.getQuickParam();
        rawData[67] = block.getQuickSubParam();

        for (int i = 68; i < 70; i++){
            rawData[i] = block.getAdsDelay()[i - 68];
        }

        for (int i = 70; i < 72; i++){
            rawData[i] = block.getCurveData()[i - 70];
        }

        for (int i = 72; i < 84; i++){
            rawData[i] = block.getKeyData()[i - 72];
        }

        for (int i = 84; i < 86; i++){
            rawData[i] = block.getSpeedX()[i - 84];
        }

        for (int i = 86; i < 88; i++){
            rawData[i] = block.getSpeedY()[i - 86];
        }

        rawData[88] = block.getDeadZone();
        rawData[89] = block.getDpi();

        for (int i = 90; i < 92; i++){
            rawData[i] = block.getSlotData()[i - 90];
        }

        for (int i = 92; i < 96; i++){
            rawData[i] =  block.getYx()[i - 92];
        }

        rawData[96] = block.getCurveMode();

        // The curve takes 21 slots, 97 through 117.
        for (int i = 97; i < 118; i++){
            rawData[i] = block.getCurve()[i - 97];
        }

        rawData[118] = block.getDeadZoneX();
        rawData[119] = block.getDeadZoneY();

        for (int i = 120; i < 124; i++){
            rawData[i] = block.getTrajectoryK()[i - 120];
        }

        rawData[124] = block.getTrajectoryB();

        // Extra data fills slots 125 through 147; index 148 is never written, so it keeps Java's
        // default 0.
        for (int i = 125; i < 148; i++){
            rawData[i] = block.getExtraData()[i - 125];
        }

        return rawData;
    }


    /**
     * getProfiles must hold at least two entries, because indexes 0 and 1 are read; with fewer,
     * List.get throws. The header needs 4 entries, the name 64 and the checksum 16.
     */
    public static int[] encodeRecord(ConfigRecord config){
        int[] rawData = new int[404];

        for (int i = 0; i < 4; i++) {
            rawData[i] = config.getHeader()[i];
        }

        for (int i = 4; i < 68; i++) {
            rawData[i] = config.getName()[i-4];
        }

        for (int i = 68; i < 84; i++) {
            rawData[i] = config.getChecksum()[i-68];
        }

        // The first profile fills 148 slots, 84 through 231, using encodeBlockB indexes 0 to 147.
        // encodeBlockB runs again for each index, so every slot comes from a fresh serialization
        // of the same profile.
        for (int i = 84; i < 232; i++) {
            rawData[i] = encodeBlockB(config.getProfiles().get(0))[i-84];
        }

        // The second profile fills 149 slots, 232 through 380, using encodeBlockB indexes 0 to
        // 148.
        for (int i = 232; i < 381; i++) {
            rawData[i] = encodeBlockB(config.getProfiles().get(1))[i-232];
        }

        // The tail fills the last 23 slots, 381 through 403, reading getTail indexes 1 through 23,
        // so the tail array needs at least 24 entries.
        for (int i = 381; i < 404; i++) {
            rawData[i] = config.getTail()[i - 380];
        }

        return rawData;
    }

}
