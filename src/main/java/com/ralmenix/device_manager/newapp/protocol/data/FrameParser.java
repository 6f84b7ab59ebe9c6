/*
 * Splits a fixed 320-entry int frame into sections and groups, copying each range into fresh
 * arrays so the returned FrameData never shares the input array. The parse runs in frame order,
 * and each section's start is derived from the one before it, so a length change in an early
 * section shifts every later offset. Values are copied unchanged, with no masking or range checks.
 */
package com.ralmenix.device_manager.newapp.protocol.data;

import com.ralmenix.device_manager.androidapp.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FrameParser {
    /**
     * Returns null, after logging, for null or any length other than 320; otherwise every index
     * read below falls inside 0 to 319.
     */
    public static FrameData parse(int[] data) {
        if (data == null || data.length != 320) {
            Logger.error("error", "Data error!");
            return null;
        }

        FrameData frame = new FrameData();

        // 1. 标签码 (32 个字节)
        int[] headerCodes = new int[32];
        for (int i = 0; i < 32; i++) {
            headerCodes[i] = data[i];
        }
        frame.setHeaderCodes(headerCodes);

        // 2. 数据码 (64 个字节)
        int[] dataCodes = new int[64];
        for (int i = 0; i < 64; i++) {
            dataCodes[i] = data[32 + i];
        }
        frame.setDataCodes(dataCodes);

        // 3. 信号组A (每组32个字节，共2组)
        List<SignalGroup> groupsA = new ArrayList<>();
        for (int g = 0; g < 2; g++) {
            SignalGroup group = new SignalGroup();
            // Group A starts right after the 96 header and data entries: group 0 at 96 and group 1
            // at 128, each 32 long (2 samples, 1 size, 5 offsets, 24 weights).
            int groupStart = 32 + 64 + g * (2 + 1 + 5 + 24);// 每组总长度=2+1+5+24=32

            // 2个字节
            group.setSamples(new int[] {data[groupStart], data[groupStart + 1]});

            // 长度
            group.setSize(data[groupStart + 2]);

            // 5个字节
            int[] offsets = new int[5];
            for (int i = 0; i < 5; i++) {
                offsets[i] = data[groupStart + 3 + i];
            }
            group.setOffsets(offsets);

            // 24个字节
            int[] weights = new int[24];
            for (int i = 0; i < 24; i++) {
                weights[i] = data[groupStart + 3 + 5 + i];
            }
            group.setWeights(weights);

            // Inserting at index g is the same as appending, since the list holds exactly g groups
            // at this point.
            groupsA.add(g, group);
        }
        frame.setGroupsA(groupsA);

        // 4. 元数据组B (每组16个字节，共2组)
        List<MetaGroup> groupsB = new ArrayList<>();
        for (int g = 0; g < 2; g++) {
            MetaGroup metaGroup = new MetaGroup();
            // The base 160 is 96 plus the two 32-entry A groups (3+5+24 is one group's length);
            // group 0 starts at 160 and group 1 at 176, each with 4 indices, a count at +4 and 11
            // values at +5 to +15.
            int groupStart = 32 + 64 + 3 + 5 + 24 + 32 + g * (4+ 1+ 11);//  每组总长度=4+1+11=16

            // 4个字节
            int[] indices = new int[4];
            for (int i = 0; i < 4; i++) {
                indices[i] = data[groupStart + i];
            }
            metaGroup.setIndices(indices);

            // 长度
            metaGroup.setCount(data[groupStart + 4]);

            // 11个字节
            int[] values = new int[11];
            for (int i = 0; i < 11; i++) {
                values[i] = data[groupStart + 4 + 1 + i];
            }
            metaGroup.setValues(values);

            groupsB.add(g, metaGroup);
        }
        frame.setGroupsB(groupsB);

        // 5. 校准码 (32个字节)
        int[] calibration = new int[32];
        // 160 plus the 32 entries of the two B groups gives 192; reserved then starts at 224 and
        // extra at 226.
        int calStart = 32 + 64 + 3 + 5 + 24 + 32 + 32;
        for (int i = 0; i < 32; i++) {
            calibration[i] = data[calStart + i];
        }
        frame.setCalibration(calibration);

        // 6. 预留 (2个字节)
        int[] reserved = new int[2];
        int reservedStart = calStart + 32;
        for (int i = 0; i < 2; i++) {
            reserved[i] = data[reservedStart + i];
        }
        frame.setReserved(reserved);

        // 7. 扩展 (30个字节)
        int[] extra = new int[30];
        int extraStart = reservedStart + 2;
        for (int i = 0; i < 30; i++) {
            extra[i] = data[extraStart + i];
        }
        frame.setExtra(extra);

        // 8. 数据块组C (每块8个字节，共3块)
        List<BlockInfo> groupsC = new ArrayList<>();
        int groupCStart = extraStart + 30;
        for (int b = 0; b < 3; b++) {
            BlockInfo block = new BlockInfo();
            // Blocks start at 256 and are 8 entries each, so block 2 starts at 272 and its
            // coefficients sit at 278 and 279.
            int blockStart = groupCStart + b * (1+ 1+ 1+ 3+ 2);// 每块总长度=1+1+1+3+2=8

            // 通道
            block.setChannel(data[blockStart]);

            // 增益
            block.setGain(data[blockStart + 1]);

            // 模式
            block.setMode(data[blockStart + 2]);

            // 权重 (3个字节)
            int[] weights = new int[3];
            for (int i = 0; i < 3; i++) {
                weights[i] = data[blockStart + 3 + i];
            }
            block.setWeights(weights);

            // 系数 (2个字节)
            int[] coefficients = new int[2];
            for (int i = 0; i < 2; i++) {
                coefficients[i] = data[blockStart + 3 + 3 + i];
            }
            block.setCoefficients(coefficients);

            groupsC.add(b, block);
        }
        frame.setGroupsC(groupsC);

        // 9. 尾部填充 (40个字节)
        int[] tail = new int[40];
        // 256 plus three 8-entry blocks gives 280; the 40 tail entries end at 319, the last index
        // the length check allows.
        int tailStart = groupCStart + 3 * (1+ 1+ 1+ 3+ 2);

        for (int i = 0; i < 40; i++) {
            tail[i] = data[tailStart + i];
        }
        frame.setTail(tail);

        return frame;
    }
}
