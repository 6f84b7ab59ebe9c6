package com.ralmenix.device_manager.newapp.util;

import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the advertising data of a raw scan record: a run of AD structures, each
 * [length][type][length-1 data bytes], ended by a zero length or the end of the record.
 * Only the service UUIDs and the local name are kept.
 */
public class ScanRecordParser {

    // Base UUID that 16-bit and 32-bit service UUIDs are short forms of.
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB_LOW = 0x1000L;

    private List<ParcelUuid> serviceUuids;
    private String deviceName;

    /**
     * Never returns null. A structure that runs past the end of the record ends the parse with
     * what was read before it.
     */
    public static ScanRecordParser parse(byte[] scanRecord) {
        ScanRecordParser parser = new ScanRecordParser();
        List<ParcelUuid> uuids = new ArrayList<>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xff;
            if (length == 0 || index + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index] & 0xff;
            int start = index + 1;
            int dataLength = length - 1;
            switch (type) {
                // Incomplete and complete lists of 16-bit, 32-bit and 128-bit service UUIDs.
                case 0x02:
                case 0x03:
                    readUuids(scanRecord, start, dataLength, 2, uuids);
                    break;
                case 0x04:
                case 0x05:
                    readUuids(scanRecord, start, dataLength, 4, uuids);
                    break;
                case 0x06:
                case 0x07:
                    readUuids(scanRecord, start, dataLength, 16, uuids);
                    break;
                // Shortened and complete local name.
                case 0x08:
                case 0x09:
                    parser.deviceName = new String(scanRecord, start, dataLength, StandardCharsets.UTF_8);
                    break;
                default:
                    break;
            }
            index += length;
        }
        if (!uuids.isEmpty()) {
            parser.serviceUuids = uuids;
        }
        return parser;
    }

    /**
     * Each UUID is little-endian in the record. A 16-bit or 32-bit one stands for bits 96-127 of
     * the base UUID.
     */
    private static void readUuids(byte[] record, int start, int dataLength, int size, List<ParcelUuid> uuids) {
        for (int offset = start; offset + size <= start + dataLength; offset += size) {
            if (size == 16) {
                long lsb = 0;
                long msb = 0;
                for (int i = 7; i >= 0; i--) {
                    lsb = (lsb << 8) | (record[offset + i] & 0xff);
                    msb = (msb << 8) | (record[offset + 8 + i] & 0xff);
                }
                uuids.add(new ParcelUuid(new UUID(msb, lsb)));
            } else {
                long value = 0;
                for (int i = size - 1; i >= 0; i--) {
                    value = (value << 8) | (record[offset + i] & 0xff);
                }
                uuids.add(new ParcelUuid(new UUID((value << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB)));
            }
        }
    }

    /**
     * Null when the record lists no service UUID.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Null when the record holds no local name.
     */
    public String getDeviceName() {
        return deviceName;
    }
}
