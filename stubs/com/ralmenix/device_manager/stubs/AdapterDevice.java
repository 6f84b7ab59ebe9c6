package com.ralmenix.device_manager.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (test source root stubs/): the firmware of the game-controller adapter, which can't be
 * had here. It holds one adapter's state and answers each 20-byte request the app writes with the
 * 20-byte notifications a device sends back, every one computed from that state; what the app
 * writes changes the state. BleAdapterStandIn carries the bytes over GATT.
 *
 * Newer protocol (codes 1992, 1993, 1994, 1997): pages 82 01/02/03 (info, name, mouse), slot reads
 * 98 (frames 19 with the sum), slot commands 9C (AA enter, CC save, 55 exit, DD reset, DE close),
 * page writes 90 into the edit buffer, whole-profile frames 20 with the sum, device rename 88,
 * live button reports 46, and A4.
 * Older protocol (code 1956): pages 82 01/02/03 (info, mouse, name), pad and keyboard slot reads
 * 98/9A, slot commands 9C/9E, parameter writes 90/92, whole-profile frames A0/A2, rename 88,
 * heartbeat C4 and live reports 46.
 * The firmware transfer (C2, D8, DA, DC, DE) is not answered: the firmware is a hidden resource.
 *
 * The factory slots hold the app's bundled default profile of their mode (assets/profile/...),
 * named "Profile 1" to "Profile 8".
 */
public class AdapterDevice {

    static final int OLDER_CODE = 1956;
    private static final int PAD_SIZE = 404;
    private static final int KEYBOARD_SIZE = 256;
    private static final int NEWER_SIZE = 256;
    private static final String[] MODE_SUFFIX = {"_PS4", "_PS3", "_XINPUT", "_KEYBOARD"};

    final int code;
    private final int firmwareMajor = 1;
    private final int firmwareMinor = 0;
    /** 32 bytes in the newer protocol, 64 in the older one. */
    private final byte[] name = new byte[64];
    /** Newer: the active mode index 0-3. Older: the active kind, 2 pad or 3 keyboard. */
    private final int mode;
    /** Newer: the active slot (0-7) of each mode. Older: [0] pad, [1] keyboard. */
    private final int[] activeSlot = new int[4];
    private final boolean mouseAttached = false;
    private long pressedButtons = 0;
    private boolean liveReports;

    /** Newer: 32 slots, slot = mode + 0..7. Older: 8 pad slots, then 8 keyboard slots. */
    private final byte[][] slots;
    /** Newer: one edit buffer. Older: [0] pad, [1] keyboard. */
    private final byte[][] edit = new byte[2][];
    private final int[] editSlot = {-1, -1};
    /** Sum of the whole-profile frames received since the last checksum frame. */
    private final long[] frameSum = new long[2];

    AdapterDevice(int code) {
        this.code = code;
        if (code == OLDER_CODE) {
            mode = 2;
            slots = new byte[16][];
            for (int i = 0; i < 8; i++) {
                slots[i] = factoryProfile("assets/profile/xone_default.txt", PAD_SIZE, 4, i);
                slots[8 + i] = factoryProfile("assets/profile/keyboard_default.txt", KEYBOARD_SIZE, 4, i);
            }
        } else {
            mode = 0;
            slots = new byte[32][];
            for (int i = 0; i < 32; i++) {
                String suffix = MODE_SUFFIX[i / 8];
                slots[i] = factoryProfile("assets/profile/tac/DEFAULT" + code + "/DEFAULT" + suffix + ".txt",
                        NEWER_SIZE, 0, i % 8);
            }
        }
        byte[] text = ("Adapter " + code).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, name, 0, text.length);
    }

    /** A bundled default profile (zeros where the mode has none) with its slot's name in. */
    private static byte[] factoryProfile(String resource, int size, int nameOffset, int index) {
        byte[] profile = new byte[size];
        try (InputStream in = AdapterDevice.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                int read = 0;
                for (int n; read < size && (n = in.read(profile, read, size - read)) > 0; ) {
                    read += n;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] slotName = ("Profile " + (index + 1)).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 29; i++) {
            profile[nameOffset + i] = i < slotName.length ? slotName[i] : 0;
        }
        return profile;
    }

    /** The name the adapter advertises: its device name up to the first zero byte. */
    String advertisedName() {
        int length = 0;
        while (length < name.length && name[length] != 0) {
            length++;
        }
        return new String(name, 0, length, StandardCharsets.UTF_8);
    }

    /** The notifications that answer one write, in the order the device sends them. */
    List<byte[]> answer(byte[] request) {
        List<byte[]> replies = new ArrayList<>();
        if (request == null || request.length < 4) {
            return replies;
        }
        int op = request[0] & 0xff;
        if (op == 0x46) {
            liveReports = request[1] == 1;
            if (liveReports) {
                replies.add(buttonReport());
            }
        } else if (op == 0x88) {
            // [88, page, seq, 16 name bytes]: page 2 (32-byte name) or 3 (64-byte name).
            int seq = request[2] & 0xff;
            boolean fits = seq * 16 + 16 <= (code == OLDER_CODE ? 64 : 32);
            if (fits) {
                System.arraycopy(request, 3, name, seq * 16, 16);
            }
            replies.add(reply(0x09, request[1], request[2], fits ? 1 : 0));
        } else if (code == OLDER_CODE) {
            answerOlder(op, request, replies);
        } else {
            answerNewer(op, request, replies);
        }
        return replies;
    }

    private void answerNewer(int op, byte[] request, List<byte[]> replies) {
        int slot = request[1] & 0x7f;
        switch (op) {
            case 0x82:
                switch (request[1]) {
                    case 1: {
                        byte[] info = reply(0x03, 1);
                        info[6] = bcd(firmwareMajor);
                        info[7] = bcd(firmwareMinor);
                        info[12] = (byte) mode;
                        for (int i = 0; i < 4; i++) {
                            info[13 + i] = (byte) activeSlot[i];
                        }
                        replies.add(info);
                        break;
                    }
                    case 2:
                        for (int part = 0; part < 2; part++) {
                            byte[] page = reply(0x03, 2, part);
                            System.arraycopy(name, part * 16, page, 3, 16);
                            replies.add(page);
                        }
                        break;
                    case 3:
                        replies.add(reply(0x03, 3, mouseAttached ? 1 : 2));
                        break;
                    default:
                        break;
                }
                break;
            case 0x98:
                if (slot < slots.length) {
                    // [19, slot, frame, length, payload] per 16 bytes, then [19, slot, frames, 0, sum].
                    byte[] profile = slots[slot];
                    long sum = 0;
                    int frames = profile.length / 16;
                    for (int frame = 0; frame < frames; frame++) {
                        byte[] data = reply(0x19, slot, frame, 16);
                        System.arraycopy(profile, frame * 16, data, 4, 16);
                        sum += sum(profile, frame * 16, 16);
                        replies.add(data);
                    }
                    replies.add(le32(reply(0x19, slot, frames, 0), sum));
                }
                break;
            case 0x9c: {
                int command = request[2] & 0xff;
                boolean known = command == 0xaa || command == 0xcc || command == 0x55
                        || command == 0xdd || command == 0xde;
                if (command == 0xaa || command == 0xdd) {
                    startEdit(0, slot);
                } else if (command == 0xcc) {
                    commitEdit(0, slot);
                } else if (command == 0x55 || command == 0xde) {
                    editSlot[0] = -1;
                    edit[0] = null;
                }
                replies.add(reply(0x1d, slot, command, known ? 1 : 0));
                break;
            }
            case 0x90: {
                // [90, flag<<7 | slot, block<<4 | area, seq<<4 | length (0 = 16), data].
                int block = (request[2] & 0xff) >> 4;
                int area = request[2] & 0x0f;
                int seq = (request[3] & 0xff) >> 4;
                int length = request[3] & 0x0f;
                int base = sectionOffset(block, area, (request[1] & 0x80) != 0);
                boolean ok = base >= 0;
                if (ok) {
                    editFor(0, slot);
                    int offset = base + seq * 16 + (code == 1997 && block == 3 && area == 0 && seq > 0 ? 1 : 0);
                    int count = Math.min(length == 0 ? 16 : length, NEWER_SIZE - offset);
                    if (count > 0) {
                        System.arraycopy(request, 4, edit[0], offset, count);
                    }
                }
                replies.add(reply(0x11, request[1], request[2], request[3], ok ? 1 : 0));
                break;
            }
            case 0x20: {
                // [20, slot, seq, 16, data] per page, then [20, slot, pages, 0, sum LE32].
                int seq = request[2] & 0xff;
                if ((request[3] & 0xff) != 0) {
                    editFor(0, slot);
                    int count = Math.min(request[3] & 0xff, 16);
                    if (seq * 16 + count <= NEWER_SIZE) {
                        System.arraycopy(request, 4, edit[0], seq * 16, count);
                        frameSum[0] += sum(request, 4, count);
                    }
                } else {
                    boolean ok = frameSum[0] == readLe32(request, 4);
                    frameSum[0] = 0;
                    replies.add(reply(0x21, slot, seq, 0, ok ? 1 : 0));
                }
                break;
            }
            case 0xa4:
                replies.add(reply(0x25, request[1], 0xaa));
                break;
            default:
                break;
        }
    }

    private void answerOlder(int op, byte[] request, List<byte[]> replies) {
        int slot = (request[1] & 0xff) >> 5;
        switch (op) {
            case 0x82:
                switch (request[1]) {
                    case 1: {
                        byte[] info = reply(0x03, 1);
                        info[6] = bcd(firmwareMajor);
                        info[7] = bcd(firmwareMinor);
                        info[12] = (byte) mode;
                        info[13] = (byte) activeSlot[0];
                        info[14] = (byte) activeSlot[1];
                        replies.add(info);
                        break;
                    }
                    case 2:
                        replies.add(reply(0x03, 2, mouseAttached ? 1 : 2));
                        break;
                    case 3:
                        for (int part = 0; part < 4; part++) {
                            byte[] page = reply(0x03, 3, part);
                            System.arraycopy(name, part * 16, page, 3, 16);
                            replies.add(page);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 0x98:
            case 0x9a: {
                // [op+1, length, offset LE16, payload] per 16 bytes, then [op+1, 0, FF, FF, sum LE32].
                byte[] profile = slots[(op == 0x98 ? 0 : 8) + slot];
                for (int offset = 0; offset < profile.length; offset += 16) {
                    int count = Math.min(16, profile.length - offset);
                    byte[] data = reply(op - 0x7f, count, offset & 0xff, offset >> 8);
                    System.arraycopy(profile, offset, data, 4, count);
                    replies.add(data);
                }
                replies.add(le32(reply(op - 0x7f, 0, 0xff, 0xff), sum(profile, 0, profile.length)));
                break;
            }
            case 0x9c:
            case 0x9e: {
                int kind = op == 0x9c ? 0 : 1;
                int command = request[2] & 0xff;
                if (command == 0xaa) {
                    startEdit(kind, slot);
                } else if (command == 0xcc) {
                    commitEdit(kind, slot);
                } else {
                    editSlot[kind] = -1;
                    edit[kind] = null;
                }
                replies.add(reply(op - 0x7f, request[1], command, 1));
                break;
            }
            case 0x90:
            case 0x92: {
                // [op, length, offset LE16, data] into the edit buffer of the pad or the keyboard.
                int kind = op == 0x90 ? 0 : 1;
                int length = request[1] & 0x1f;
                int offset = (request[2] & 0xff) | (request[3] & 0xff) << 8;
                editOrActive(kind);
                boolean ok = length <= 16 && offset + length <= edit[kind].length;
                if (ok) {
                    System.arraycopy(request, 4, edit[kind], offset, length);
                }
                replies.add(reply(op - 0x7f, request[1], request[2], request[3], ok ? 1 : 0));
                break;
            }
            case 0xa0:
            case 0xa2: {
                // [op, length, offset LE16, data] per packet, then [op, 0, FF, FF, sum LE32].
                int kind = op == 0xa0 ? 0 : 1;
                editOrActive(kind);
                boolean ok;
                if ((request[2] & 0xff) == 0xff && (request[3] & 0xff) == 0xff) {
                    ok = frameSum[kind] == readLe32(request, 4);
                    frameSum[kind] = 0;
                } else {
                    int length = request[1] & 0x1f;
                    // The first packet carries its zero offset high byte first.
                    int offset = (request[2] & 0xff) | (request[3] & 0xff) << 8;
                    ok = length <= 16 && offset + length <= edit[kind].length;
                    if (ok) {
                        System.arraycopy(request, 4, edit[kind], offset, length);
                        frameSum[kind] += sum(request, 4, length);
                    }
                }
                replies.add(reply(op - 0x7f, request[1], request[2], request[3], ok ? 1 : 0));
                break;
            }
            case 0xc4:
                replies.add(reply(0x45));
                break;
            default:
                break;
        }
    }

    /**
     * Where a newer page write lands in the 256-byte profile: block 1 the name, block 2 the key
     * sections, blocks 3 and 4 the settings item (the flag picks the second item). -1 where the
     * layout is not known.
     */
    private int sectionOffset(int block, int area, boolean secondItem) {
        if (block == 1) {
            return area == 0 ? 0 : -1;
        }
        if (code == 1997) {
            // front keys 32, the three system-button modes 96-98 (all settings from 96, the LEDs
            // after the stick byte), turbo speed and hold 104-105, stick source 112,
            // LEDs 1-4 (blocks 5-8) of 32 values from 113: mode, then three 8-value entries from 8
            if (block == 2 && area == 1) {
                return 32;
            } else if (block == 3 && area == 0) {
                return 96;
            } else if (block >= 5 && block <= 8 && area >= 1 && area <= 4) {
                return 113 + 32 * (block - 5) + 8 * (area - 1);
            } else if (block == 3 && area >= 1 && area <= 3) {
                return 95 + area;
            } else if (block == 4 && area >= 1 && area <= 2) {
                return 103 + area;
            }
            return block == 5 && area == 0 ? 112 : -1;
        }
        int item = 160 + (secondItem ? 48 : 0);
        switch (block) {
            case 2: {
                // alpha 32, beta 88, gamma 116, delta 132, version 158, epsilon + version 148,
                // epsilon's last value 157
                int[] offsets = {32, 32, 88, 116, 132, 158, -1, 148, 157};
                return area < offsets.length ? offsets[area] : -1;
            }
            case 3: {
                // whole item, then its fields: 0, 1, 2-3, keys 34-35, 5, tags 6-29, 30-33, 32-33
                int[] offsets = {0, 0, 1, 2, 34, 5, 6, 30, 32};
                return area < offsets.length ? item + offsets[area] : -1;
            }
            case 4: {
                // the item's last twelve values, whole and field by field
                int[] offsets = {36, 36, 37, 39, 42, 44, 45};
                return area < offsets.length ? item + offsets[area] : -1;
            }
            default:
                return -1;
        }
    }

    /** Enter (or reset): the edit buffer becomes a copy of the slot, or empty past the slots. */
    private void startEdit(int kind, int slot) {
        int index = (code == OLDER_CODE ? kind * 8 : 0) + slot;
        editSlot[kind] = slot;
        frameSum[kind] = 0;
        int size = code != OLDER_CODE ? NEWER_SIZE : kind == 0 ? PAD_SIZE : KEYBOARD_SIZE;
        edit[kind] = index < slots.length ? slots[index].clone() : new byte[size];
    }

    /** Writes go to the slot being edited; a write to another slot starts editing that one. */
    private void editFor(int kind, int slot) {
        if (edit[kind] == null || editSlot[kind] != slot) {
            startEdit(kind, slot);
        }
    }

    /** Older writes go to the slot entered last, or to the active one when none is. */
    private void editOrActive(int kind) {
        if (edit[kind] == null) {
            startEdit(kind, activeSlot[kind]);
        }
    }

    /** Save: the edit buffer becomes the slot's profile. */
    private void commitEdit(int kind, int slot) {
        int index = (code == OLDER_CODE ? kind * 8 : 0) + slot;
        if (edit[kind] != null && editSlot[kind] == slot && index < slots.length) {
            slots[index] = edit[kind].clone();
        }
    }

    /** The user holds these buttons (bit n = button n): the adapter reports them while live reports are on. */
    List<byte[]> press(long buttons) {
        pressedButtons = buttons;
        List<byte[]> reports = new ArrayList<>();
        if (liveReports) {
            reports.add(buttonReport());
        }
        return reports;
    }

    /** The user picks another slot of the running mode on the adapter: it tells its active slots, as on info page 1. */
    byte[] switchSlot(int slot) {
        activeSlot[mode] = slot;
        byte[] event = reply(0x04, 1);
        event[12] = (byte) mode;
        for (int i = 0; i < 4; i++) {
            event[13 + i] = (byte) activeSlot[i];
        }
        return event;
    }

    /** Newer protocol events without data: 08 the adapter was reset, 0A 02 it goes to sleep. */
    byte[] event(int op, int... head) {
        return reply(op, head);
    }

    /** A slot's stored profile (older: 0-7 pad, 8-15 keyboard), or the edit buffer of a kind (-1 pad, -2 keyboard). */
    byte[] profile(int slot) {
        return slot >= 0 ? slots[slot] : edit[-1 - slot];
    }

    /** [06, 0, pressed buttons as a 64-bit little-endian bitmap]. */
    private byte[] buttonReport() {
        byte[] report = reply(0x06);
        for (int i = 0; i < 8; i++) {
            report[2 + i] = (byte) (pressedButtons >> (8 * i));
        }
        return report;
    }

    private static byte[] reply(int op, int... head) {
        byte[] data = new byte[20];
        data[0] = (byte) op;
        for (int i = 0; i < head.length; i++) {
            data[1 + i] = (byte) head[i];
        }
        return data;
    }

    private static byte[] le32(byte[] data, long value) {
        for (int i = 0; i < 4; i++) {
            data[4 + i] = (byte) (value >> (8 * i));
        }
        return data;
    }

    private static long readLe32(byte[] data, int from) {
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            value = value << 8 | (data[from + i] & 0xff);
        }
        return value;
    }

    private static long sum(byte[] data, int from, int count) {
        long sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += data[i] & 0xff;
        }
        return sum;
    }

    private static byte bcd(int value) {
        return (byte) ((value / 10) << 4 | value % 10);
    }
}
