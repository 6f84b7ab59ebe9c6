package com.ralmenix.device_manager.androidapp.ui.profile;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that mirrors a device profile into the ADS controls and builds the 20-byte write
 * packets for the device. Only one packet goes out per call; the rest wait in a packet array.
 */
public class AdsFragment extends android.support.v4.app.l implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DeviceEventListener, Saveable {
    private Surfaceview_BallisticCurve ballisticCurveView;

    private NumberScaleDpiSeekbar dpiSeekBar;
    private NumberScaleSeekbar delaySeekBar;

    private NumberScaleSeekbar deadZoneSeekBar;
    private NumberScaleSeekbar angleSeekBar;
    private NumberScaleSeekbar elevationSeekBar;
    private NumberScaleSeekbar ballisticXSeekBar;
    private NumberScaleSeekbar ballisticYSeekBar;
    private NumberScaleSeekbar deadZoneXSeekBar;
    private NumberScaleSeekbar deadZoneYSeekBar;
    private NumberScaleSeekbar offsetSeekBar;
    private NumberScaleSeekbar pressureSeekBar;

    private Switch enableSwitch;

    /**
     * Maps a curve index (0 to 20) to its value for the ballistic curve view.
     */
    private HashMap<Integer, Integer> valueMap = new HashMap<>();
    /**
     * Curve indexes that carry a point, in insertion order rather than sorted: 0 and 20 come
     * first, then the others in ascending order.
     */
    private List<Integer> pointIndexes = new ArrayList<>();
    private int flagB;
    private int flagBit2;
    private int flagBit3;
    private int adsState;
    private int flagBit6;
    private int flagBit5;
    private int backlightState;
    private int extraState;

    /**
     * The single 20-byte packet handed to sendSettingsMessage; both builders copy their next
     * packet into it.
     */
    private byte[] commandBuffer = new byte[20];

    /**
     * Kept as long so that bitOne << 7 (128) masks the top bit of a curve entry.
     */
    long bitOne = 1;

    private String currentProfile = "";

    private Profile settings = new Profile();

    /**
     * 12 packets of 20 bytes, at offsets 0, 20, ..., 220.
     */
    private byte[] commandPackets = new byte[240];
    /**
     * 8 packets of 20 bytes, at offsets 0, 20, ..., 140.
     */
    private byte[] configPackets = new byte[160];
    private boolean isSendingCurve = false;
    private boolean configUpdated = false;
    private RelativeLayout mainLayout;

    /**
     * Index of the next packet to copy out of commandPackets. It is never reset here, so it must
     * be 0 when applyDeviceState starts.
     */
    private int curveChunkIndex = 0;
    /**
     * Index of the next packet to copy out of configPackets. It is never reset here either.
     */
    private int configPacketIndex = 0;

    /**
     * Copies each device value into its seek bar and into settings, then builds the 12 write
     * packets and sends the first one.
     */
    private void applyDeviceState(Profile deviceProfile) {
        // The seek bar is zero-based: DPI level 1 shows as progress 0.
        dpiSeekBar.setProgress((deviceProfile.getDpiLevel() - 1));
        settings.setDpiLevel(deviceProfile.getDpiLevel());
        // Delay is two bytes, low byte first: [44, 1] gives 44 + 1*256 = 300.
        delaySeekBar.setProgress((deviceProfile.getDelay()[0] + deviceProfile.getDelay()[1]*256));
        settings.getDelay()[0] = deviceProfile.getDelay()[0];
        settings.getDelay()[1] = deviceProfile.getDelay()[1];
        deadZoneSeekBar.setProgress(deviceProfile.getDeadZone());
        settings.setDeadZone(deviceProfile.getDeadZone());
        int offset = deviceProfile.getAngle()[0];
        int sensitivity = deviceProfile.getElevation()[0];
        angleSeekBar.setProgress(offset);
        settings.setAngle(deviceProfile.getAngle());
        elevationSeekBar.setProgress(sensitivity);
        settings.setElevation(deviceProfile.getElevation());
        valueMap.clear();
        pointIndexes.clear();
        // Both curve ends start at defaults (0 maps to 0, 20 maps to 100). A device entry with bit
        // 7 clear overwrites them.
        valueMap.put(0, 0);
        valueMap.put(20, 100);
        pointIndexes.add(0);
        pointIndexes.add(20);
        long curveFlag;
        // This buffer must hold at least 21 entries: the loop and the curve packets read indexes 0
        // to 20.
        int[] deviceProfileCurveBuffer = deviceProfile.getCurvePoints();
        // Points with bit 7 cleared are set on the curve
        for (int i = 0; i < 21; i++) {
            // An entry of 128 or more has bit 7 set and is skipped, so it adds no point.
            curveFlag = (deviceProfileCurveBuffer[i] & (bitOne << 7));
            if (curveFlag == 0) {
                valueMap.put(i, deviceProfileCurveBuffer[i]);
                // Indexes 0 and 20 are already listed, and this check keeps them from being added
                // twice.
                if (!pointIndexes.contains(i)) {
                    pointIndexes.add(i);
                }
            }
        }
        ballisticXSeekBar.setProgress(0);
        // pointIndexes.get(0) is always 0, so this shows the value at curve index 0.
        ballisticYSeekBar.setProgress(valueMap.get(pointIndexes.get(0)));
        ballisticCurveView.setNowX(0);
        ballisticCurveView.setNowY(0);
        ballisticCurveView.setListX(pointIndexes);
        ballisticCurveView.setmHashMap(valueMap);
        ballisticCurveView.invalidate();
        settings.setCurvePoints(deviceProfileCurveBuffer);
        settings.setCurvePoints(deviceProfile.getAltCurvePoints());

        int ladDeadZone = deviceProfile.getDeadZoneX();
        int stickDeadZone = deviceProfile.getDeadZoneY();
        deadZoneXSeekBar.setProgress(ladDeadZone);
        settings.setDeadZoneX(ladDeadZone);
        deadZoneYSeekBar.setProgress(stickDeadZone);
        settings.setDeadZoneY(stickDeadZone);

        int stickAdsZone = deviceProfile.getOffset()[0];
        offsetSeekBar.setProgress(stickAdsZone);
        settings.setOffset(deviceProfile.getOffset());
        pressureSeekBar.setProgress(deviceProfile.getPressure());
        settings.setPressure(deviceProfile.getPressure());

        if (deviceProfile.getFlags().getBit6() == 1) {
            enableSwitch.setChecked(true);
        }
        else {
            enableSwitch.setChecked(false);
        }
        settings.getFlags().setBit6(deviceProfile.getFlags().getBit6());

        // Each 20-byte packet: header, payload length, address (low, high), payload
        byte[] commandBuffer1 = new byte[20];

        // 0b10010000 is 144 (0x90). As a byte it reads -112, but the bits stay the same.
        commandBuffer1[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer1[1] = 0x01;
        // The address is padded to 16 binary digits and split into two bytes. 321 becomes
        // "0000000101000001", which gives a high byte of 0x01 and a low byte of 0x41.
        String searchTemp = Integer.toBinaryString(321);
        int hex_length = searchTemp.length();
        // The split only holds for addresses up to 65535; a longer string is not padded and the
        // substrings take its top bits.
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        // The high byte goes to index 3 and the low byte to index 2, so the address is sent low
        // byte first.
        commandBuffer1[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer1[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer1[4] = (byte)(deviceProfile.getDpiLevel());
        int forPacket = 5;
        while (forPacket < 20) {
            commandBuffer1[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j] = commandBuffer1[j];
        }

        byte[] commandBuffer2 = new byte[20];

        commandBuffer2[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer2[1] = 0x01;
        searchTemp = Integer.toBinaryString(320);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer2[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer2[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer2[4] = (byte)(deviceProfile.getDeadZone());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer2[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 20] = commandBuffer2[j];
        }

        byte[] commandBuffer3 = new byte[20];

        commandBuffer3[0] = (byte)Integer.parseInt("10010000",2);
        // Angle (316, 2 bytes) and elevation (318, 2 bytes) lead into dead zone at 320 and DPI at
        // 321.
        commandBuffer3[1] = 0x02;
        searchTemp = Integer.toBinaryString(316);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer3[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer3[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer3[4] = (byte)(deviceProfile.getAngle()[0]);
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer3[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 40] = commandBuffer3[j];
        }
        byte[] commandBuffer4 = new byte[20];

        commandBuffer4[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer4[1] = 0x02;
        searchTemp = Integer.toBinaryString(318);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer4[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer4[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer4[4] = (byte)(deviceProfile.getElevation()[0]);
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer4[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 60] = commandBuffer4[j];
        }
        byte[] commandBuffer5 = new byte[20];

        commandBuffer5[0] = (byte)Integer.parseInt("10010000",2);
        // Delay starts at 324 with 4 bytes, so it ends right where the curve begins at 328.
        commandBuffer5[1] = 0x04;
        searchTemp = Integer.toBinaryString(324);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer5[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer5[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer5[4] = (byte)(deviceProfile.getDelay()[0]);
        commandBuffer5[5] = 0x00;
        commandBuffer5[6] = 0x00;
        commandBuffer5[7] = 0x00;
        forPacket = 8;
        while (forPacket < 20) {
            commandBuffer5[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 80] = commandBuffer5[j];
        }
        byte[] commandBuffer6 = new byte[20];

        commandBuffer6[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer6[1] = 0x02;
        searchTemp = Integer.toBinaryString(292);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer6[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer6[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // Every flag except bit 6 comes from settings. Bit 6 comes from deviceProfile, and
        // settings was given the same value just above.
        backlightState = settings.getFlags().getBit0();
        flagB = settings.getFlags().getBit1();
        flagBit2 = settings.getFlags().getBit2();
        flagBit3 = settings.getFlags().getBit3();
        adsState = settings.getFlags().getBit4();
        // flagBit6 holds bit 5 and flagBit5 holds bit 6. Their order in the string below follows
        // the bits, not the names.
        flagBit6 = settings.getFlags().getBit5();
        flagBit5 = deviceProfile.getFlags().getBit6();
        extraState = settings.getFlags().getBit7();
        // Flag bits packed into one byte, highest bit first
        commandBuffer6[4] = (byte)Integer.parseInt(extraState + "" + flagBit5 + flagBit6 + adsState + flagBit3 + flagBit2 + flagB + backlightState, 2);

        commandBuffer6[5] = 0x00;
        forPacket = 6;
        while (forPacket < 20) {
            commandBuffer6[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 100] = commandBuffer6[j];
        }
        byte[] commandBuffer7 = new byte[20];

        commandBuffer7[0] = (byte)Integer.parseInt("10010000",2);
        // The curve covers addresses 328 to 349. The packet at 328 carries 16 bytes (0x01, then
        // points 0 to 14). The packet at 344 carries 6 bytes (points 15 to 20). 328 + 16 = 344,
        // and 344 + 6 = 350, where dead zone X follows.
        commandBuffer7[1] = 0x10;
        searchTemp = Integer.toBinaryString(328);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer7[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer7[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer7[4] = 0x01;
        forPacket = 5;
        while (forPacket < 20) {
            // Byte 5 takes point 0, and so on up to byte 19, which takes point 14.
            commandBuffer7[forPacket] = (byte)(deviceProfileCurveBuffer[forPacket - 5]);
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 120] = commandBuffer7[j];
        }
        byte[] commandBuffer8 = new byte[20];

        commandBuffer8[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer8[1] = 0x06;
        searchTemp = Integer.toBinaryString(344);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer8[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer8[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        // Bytes 10 to 19 are never written and stay 0 from array creation.
        forPacket = 4;
        while (forPacket < 10) {
            // Byte 4 takes point 15 (4 + 12 - 1) and byte 9 takes point 20.
            commandBuffer8[forPacket] = (byte)(deviceProfileCurveBuffer[forPacket + 12 - 1]);
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 140] = commandBuffer8[j];
        }
        byte[] commandBuffer9 = new byte[20];

        commandBuffer9[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer9[1] = 0x01;
        searchTemp = Integer.toBinaryString(350);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer9[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer9[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer9[4] = (byte)(deviceProfile.getDeadZoneX());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer9[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 160] = commandBuffer9[j];
        }
        byte[] commandBuffer10 = new byte[20];

        commandBuffer10[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer10[1] = 0x01;
        searchTemp = Integer.toBinaryString(351);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer10[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer10[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer10[4] = (byte)(deviceProfile.getDeadZoneY());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer10[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 180] = commandBuffer10[j];
        }
        byte[] commandBuffer11 = new byte[20];

        commandBuffer11[0] = (byte)Integer.parseInt("10010000",2);
        // Offset fills 352 to 355 and pressure follows at 356. getOffset must return at least 4
        // entries.
        commandBuffer11[1] = 0x04;
        searchTemp = Integer.toBinaryString(352);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer11[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer11[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer11[4] = (byte)(deviceProfile.getOffset()[0]);
        commandBuffer11[5] = (byte)(deviceProfile.getOffset()[1]);
        commandBuffer11[6] = (byte)(deviceProfile.getOffset()[2]);
        commandBuffer11[7] = (byte)(deviceProfile.getOffset()[3]);
        forPacket = 8;
        while (forPacket < 20) {
            commandBuffer11[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 200] = commandBuffer11[j];
        }
        byte[] commandBuffer12 = new byte[20];

        commandBuffer12[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer12[1] = 0x01;
        searchTemp = Integer.toBinaryString(356);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer12[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer12[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer12[4] = (byte)(deviceProfile.getPressure());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer12[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 220] = commandBuffer12[j];
        }

        // Only one packet is sent per call. curveChunkIndex must be below 12, or the read passes
        // the 240-byte array and throws ArrayIndexOutOfBoundsException.
        for (int j = 0; j < 20; j++) {
            commandBuffer[j] = commandPackets[curveChunkIndex * 20 + j];
        }

        isSendingCurve = true;
        curveChunkIndex = curveChunkIndex + 1;

        sendSettingsMessage();
    }

    /**
     * Writes the angle write into commandBuffer (address 316, 2 bytes) and stores the angle in
     * settings. Nothing is sent here.
     */
    private void sendProgressCommand(SeekBar progressSeekBar) {
        // Byte 0 is not written here, so commandBuffer must already hold the header from an
        // earlier packet.
        commandBuffer[1] = 0x02;
        String searchTemp = Integer.toBinaryString(316);
        int hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        // Progress above 127 wraps to a negative byte but keeps its bits: 200 is sent as 0xC8.
        commandBuffer[4] = (byte)(progressSeekBar.getProgress());
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        int[] angleValues = {progressSeekBar.getProgress(), 0};
        settings.setAngle(angleValues);
    }

    /**
     * Builds the 8 config packets from deviceProfile into configPackets and sends the first one.
     */
    private void buildConfigPackets(Profile deviceProfile) {
        // Each 20-byte packet: header, payload length, address (low, high), payload
        byte[] commandBuffer1 = new byte[20];
        commandBuffer1[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer1[1] = 0x02;
        String searchTemp = Integer.toBinaryString(292);
        int hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer1[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer1[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // Bits 0 to 3 come from deviceProfile and bits 4 to 7 from the current settings, so the
        // packed byte mixes both sources.
        backlightState = deviceProfile.getFlags().getBit0();
        flagB = deviceProfile.getFlags().getBit1();
        flagBit2 = deviceProfile.getFlags().getBit2();
        flagBit3 = deviceProfile.getFlags().getBit3();
        adsState = settings.getFlags().getBit4();
        flagBit6 = settings.getFlags().getBit5();
        flagBit5 = settings.getFlags().getBit6();
        extraState = settings.getFlags().getBit7();

        // Same packing as the flag packet in applyDeviceState. The leading "" keeps it string
        // concatenation, and each flag must be 0 or 1.
        commandBuffer1[4] = (byte)Integer.parseInt(extraState + "" + flagBit5 + flagBit6 + adsState + flagBit3 + flagBit2 + flagB + backlightState, 2);

        commandBuffer1[5] = 0x00;
        for (int i = 6; i < 20; i++) {
            commandBuffer1[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i] = commandBuffer1[i];
        }
        byte[] commandBuffer2 = new byte[20];
        commandBuffer2[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer2[1] = 0x01;
        searchTemp = Integer.toBinaryString(297);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer2[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer2[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        commandBuffer2[4] = (byte)(deviceProfile.getSetting297());
        for (int i = 5; i < 20; i++) {
            commandBuffer2[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 20] = commandBuffer2[i];
        }
        byte[] commandBuffer3 = new byte[20];
        commandBuffer3[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer3[1] = 0x02;
        // Address 294 takes two bytes, low then high, so it fills 294 and 295.
        searchTemp = Integer.toBinaryString(294);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer3[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer3[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        commandBuffer3[4] = (byte)(deviceProfile.getSetting294Low());
        commandBuffer3[5] = (byte)(deviceProfile.getSetting294High());
        for (int i = 6; i < 20; i++) {
            commandBuffer3[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 40] = commandBuffer3[i];
        }
        byte[] commandBuffer4 = new byte[20];
        commandBuffer4[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer4[1] = 0x01;
        searchTemp = Integer.toBinaryString(298);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer4[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer4[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        commandBuffer4[4] = (byte)(deviceProfile.getSetting298());
        for (int i = 5; i < 20; i++) {
            commandBuffer4[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 60] = commandBuffer4[i];
        }
        byte[] commandBuffer5 = new byte[20];
        commandBuffer5[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer5[1] = 0x01;
        searchTemp = Integer.toBinaryString(299);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer5[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer5[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        commandBuffer5[4] = (byte)(deviceProfile.getSetting299());
        for (int i = 5; i < 20; i++) {
            commandBuffer5[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 80] = commandBuffer5[i];
        }
        byte[] commandBuffer6 = new byte[20];
        commandBuffer6[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer6[1] = 0x10;
        // The setting table goes out in three 16-byte packets at 232, 248 and 264. 232 + 16 = 248
        // and 248 + 16 = 264, so getSettingTable must hold at least 48 entries.
        searchTemp = Integer.toBinaryString(232);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer6[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer6[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        for (int i = 4; i < 20; i++) {
            // Entries 0 to 15 fill bytes 4 to 19.
            commandBuffer6[i] = (byte)(deviceProfile.getSettingTable()[i - 4]);
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 100] = commandBuffer6[i];
        }
        byte[] commandBuffer7 = new byte[20];
        commandBuffer7[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer7[1] = 0x10;
        searchTemp = Integer.toBinaryString(248);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer7[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer7[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        for (int i = 4; i < 20; i++) {
            // Entries 16 to 31.
            commandBuffer7[i] = (byte)(deviceProfile.getSettingTable()[i - 4 + 16]);
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 120] = commandBuffer7[i];
        }
        byte[] commandBuffer8 = new byte[20];
        commandBuffer8[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer8[1] = 0x10;
        searchTemp = Integer.toBinaryString(264);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer8[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer8[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        for (int i = 4; i < 20; i++) {
            // Entries 32 to 47.
            commandBuffer8[i] = (byte)(deviceProfile.getSettingTable()[i - 4 + 32]);
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 140] = commandBuffer8[i];
        }

        for (int i = 0; i < 20; i++) {
            // configPacketIndex must be below 8, or the read passes the 160-byte array and throws
            // ArrayIndexOutOfBoundsException.
            commandBuffer[i] = configPackets[configPacketIndex * 20 + i];
        }

        configUpdated = true;
        configPacketIndex = configPacketIndex + 1;

        sendSettingsMessage();
    }
}
