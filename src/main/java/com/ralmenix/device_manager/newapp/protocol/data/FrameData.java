package com.ralmenix.device_manager.newapp.protocol.data;

import java.util.List;

/**
 * Holds one parsed 320-value frame. The section lengths in the field comments add up to 320:
 * 32+64+64+32+32+2+30+24+40. Setters keep the given arrays and lists by reference.
 */
public class FrameData {
    private int[] headerCodes;      // 偏移0, 长度32 -> 标签码(32)
    private int[] dataCodes;        // 偏移32, 长度64 -> 数据码(64)
    private List<SignalGroup> groupsA;  // 偏移96, 长度2*32=64 -> 信号组A(2组)
    private List<MetaGroup> groupsB;    // 偏移160, 长度2*16=32 -> 元数据组B(2组)
    private int[] calibration;      // 偏移192, 长度32 -> 校准码(32)
    private int[] reserved;         // 偏移224, 长度2 -> 预留(2)
    private int[] extra;            // 偏移226, 长度30 -> 扩展(30)
    private List<BlockInfo> groupsC;    // 偏移256, 长度3*8=24 -> 数据块组C(3块)
    private int[] tail;             // 偏移280, 长度40 -> 尾部填充(40)

    public void setGroupsA(List<SignalGroup> groupsA) {
        this.groupsA = groupsA;
    }

    public void setHeaderCodes(int[] codes) {
        this.headerCodes = codes;
    }

    public void setGroupsB(List<MetaGroup> groupsB) {
        this.groupsB = groupsB;
    }

    public void setDataCodes(int[] codes) {
        this.dataCodes = codes;
    }

    public void setGroupsC(List<BlockInfo> groupsC) {
        this.groupsC = groupsC;
    }

    public void setCalibration(int[] calibration) {
        this.calibration = calibration;
    }

    public void setReserved(int[] reserved) {
        this.reserved = reserved;
    }

    public void setExtra(int[] extra) {
        this.extra = extra;
    }

    public void setTail(int[] tail) {
        this.tail = tail;
    }
}
