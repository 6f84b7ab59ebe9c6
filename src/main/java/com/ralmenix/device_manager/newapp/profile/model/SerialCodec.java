/*
 * Converts between a flat 256-value array and a SerialRecord tree. decode copies fixed ranges into
 * new arrays and objects: a 32-value head, the SerialBlock sections, then two 48-value items, each
 * split into a SerialSlot payload and a SerialSubblock meta. encode writes the same positions
 * back. Offsets are spelled as sums of the section sizes, so each field needs the same sum in both
 * methods. Every one of the 256 positions is read and written exactly once, and the methods share
 * no state.
 */
package com.ralmenix.device_manager.newapp.profile.model;

import com.ralmenix.device_manager.androidapp.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SerialCodec {

    // Splits a 256-value block into its parts; returns null for missing or wrongly sized input.
    public static SerialRecord decode(int[] data) {
        // Left null when the input is null or not exactly 256 long. The error is logged, and
        // callers must check for null.
        SerialRecord serialRecord = null;

        if (data != null && data.length == 256) {
            serialRecord = new SerialRecord();

            // Head section, positions 0 to 31.
            int[] values = new int[32];
            for (int i = 0; i < 32; i++) {
                values[i] = data[i];
            }
            serialRecord.setValues(values);

            SerialBlock serialBlock = new SerialBlock();
            int[] alpha = new int[56];
            for (int i = 0; i < 56; i++) {
                alpha[i] = data[i + 32];
            }
            serialBlock.setAlpha(alpha);

            // Beta starts at 32 + 56 = 88 and ends at 115.
            int[] beta = new int[28];
            for (int i = 0; i < 28; i++) {
                beta[i] = data[i + 32 + 56];
            }
            serialBlock.setBeta(beta);

            // Gamma covers 116 to 131, and delta below covers 132 to 147.
            int[] gamma = new int[16];
            for (int i = 0; i < 16; i++) {
                gamma[i] = data[i + 32 + 56 + 28];
            }
            serialBlock.setGamma(gamma);

            int[] delta = new int[16];
            for (int i = 0; i < 16; i++) {
                delta[i] = data[i + 32 + 56 + 28 + 16];
            }
            serialBlock.setDelta(delta);

            // 32 + 56 + 28 + 16 + 16 = 148, so epsilon covers 148 to 157.
            int[] epsilon = new int[10];
            for (int i = 0; i < 10; i++) {
                epsilon[i] = data[i + 32 + 56 + 28 + 16 + 16];
            }
            serialBlock.setEpsilon(epsilon);

            // 32 + 56 + 28 + 16 + 16 + 10 = 158, so version sits at 158 and checksum at 159,
            // leaving 160 to 255 for the two items.
            serialBlock.setVersion(data[32 + 56 + 28 + 16 + 16 + 10]);
            serialBlock.setChecksum(data[32 + 56 + 28 + 16 + 16 + 10 + 1]);
            serialRecord.setFrame(serialBlock);

            List<SerialPair> list = new ArrayList<>();

            // Each item spans 48 values starting at 160 + i * 48, so item 0 takes 160 to 207 and
            // item 1 takes 208 to 255. 2 * 48 = 96 = 256 - 160.
            for (int i = 0; i < 2; i++) {
                SerialPair serialPair = new SerialPair();

                SerialSlot payload = new SerialSlot();
                payload.setFirst(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + i * 48]);
                payload.setSecond(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 1 + i * 48]);
                payload.setThird(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 2 + i * 48]);
                payload.setFourth(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 3 + i * 48]);

                // Limit is read from +4 and offset from +5 relative to the item start, which is
                // not the field order in SerialSlot.
                payload.setLimit(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 4 + i * 48]);

                payload.setOffset(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 5 + i * 48]);
                int[] tags = new int[24];
                for (int j = 0; j < 24; j++) {
                    // Tags fill +6 to +29 of the item. For item 1, tag 3 comes from 160 + 6 + 3 +
                    // 48 = 217.
                    tags[j] = data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + j + i * 48];
                }
                payload.setTags(tags);

                payload.setMode(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + i * 48]);
                payload.setLevel(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 1 + i * 48]);
                payload.setRank(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 2 + i * 48]);
                payload.setWeight(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 3 + i * 48]);

                // Keys take +34 and +35, the last payload values, and meta begins at +36.
                int[] ks = new int[2];
                ks[0] = data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + i * 48];
                ks[1] = data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 1 + i * 48];
                payload.setKeys(ks);
                serialPair.setPayload(payload);

                SerialSubblock meta = new SerialSubblock();
                meta.setStart(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + i * 48]);
                meta.setMiddle(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 1 + i * 48]);
                meta.setEnd(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 2 + i * 48]);
                meta.setWidth(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 3 + i * 48]);
                meta.setHeight(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 4 + i * 48]);
                meta.setDepth(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 5 + i * 48]);
                meta.setScale(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 6 + i * 48]);
                meta.setShift(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 7 + i * 48]);
                meta.setPhase(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 8 + i * 48]);
                meta.setGain(data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 9 + i * 48]);
                // Meta values run from +36 to +47, and the two table entries at +46 and +47 close
                // the 48-value item.
                int[] meters = new int[2];
                meters[0] = data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 10 + i * 48];
                meters[1] = data[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 11 + i * 48];
                meta.setTable(meters);
                serialPair.setMeta(meta);

                // Each pass creates a new SerialPair, so the two list entries never share objects.
                list.add(serialPair);
            }

            // After a successful decode the list holds exactly two items.
            serialRecord.setItems(list);

        } else {
            Logger.error("error", "Data error!");
        }

        return serialRecord;
    }

    /**
     * Needs values, frame and items set, with items holding at least two pairs that have payload
     * and meta. Every array must be at least as long as its range: 32, 56, 28, 16, 16 and 10
     * values, 24 tags, 2 keys and 2 table entries. Anything missing throws NullPointerException,
     * IndexOutOfBoundsException or ArrayIndexOutOfBoundsException. Unlike decode, nothing is
     * checked first and no null is returned. Extra array entries, and items beyond two, are
     * ignored.
     */
    public static int[] encode(SerialRecord data) {
        int[] serial = new int[256];

        for (int i = 0; i < 32; i++) {
            serial[i] = data.getValues()[i];
        }

        for (int i = 0; i < 56; i++) {
            serial[i + 32] = data.getFrame().getAlpha()[i];
        }

        for (int i = 0; i < 28; i++) {
            serial[i + 32 + 56] = data.getFrame().getBeta()[i];
        }

        for (int i = 0; i < 16; i++) {
            serial[i + 32 + 56 + 28] = data.getFrame().getGamma()[i];
        }

        for (int i = 0; i < 16; i++) {
            serial[i + 32 + 56 + 28 + 16] = data.getFrame().getDelta()[i];
        }

        for (int i = 0; i < 10; i++) {
            serial[i + 32 + 56 + 28 + 16 + 16] = data.getFrame().getEpsilon()[i];
        }

        // Version and checksum are copied as stored, to 158 and 159; nothing here recomputes the
        // checksum.
        serial[32 + 56 + 28 + 16 + 16 + 10] = data.getFrame().getVersion();
        serial[32 + 56 + 28 + 16 + 16 + 10 + 1] = data.getFrame().getChecksum();

        // Same per-item layout as decode: payload at +0 to +35 and meta at +36 to +47, shifted by
        // 48 for the second item.
        for (int i = 0; i < 2; i++) {
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + i * 48] = data.getItems().get(i).getPayload().getFirst();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 1 + i * 48] = data.getItems().get(i).getPayload().getSecond();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 2 + i * 48] = data.getItems().get(i).getPayload().getThird();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 3 + i * 48] = data.getItems().get(i).getPayload().getFourth();

            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 4 + i * 48] = data.getItems().get(i).getPayload().getLimit();

            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 5 + i * 48] = data.getItems().get(i).getPayload().getOffset();

            for (int j = 0; j < 24; j++) {
                // Tag j of item i goes to 166 + j + 48 * i, matching the decode read.
                serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + j + i * 48] = data.getItems().get(i).getPayload().getTags()[j];
            }

            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + i * 48] = data.getItems().get(i).getPayload().getMode();

            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 1 + i * 48] = data.getItems().get(i).getPayload().getLevel();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 2 + i * 48] = data.getItems().get(i).getPayload().getRank();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 3 + i * 48] = data.getItems().get(i).getPayload().getWeight();

            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + i * 48] = data.getItems().get(i).getPayload().getKeys()[0];
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 1 + i * 48] = data.getItems().get(i).getPayload().getKeys()[1];

            // The meta of item 0 occupies 196 to 207, in SerialSubblock.toArray order.
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + i * 48] = data.getItems().get(i).getMeta().getStart();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 1 + i * 48] = data.getItems().get(i).getMeta().getMiddle();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 2 + i * 48] = data.getItems().get(i).getMeta().getEnd();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 3 + i * 48] = data.getItems().get(i).getMeta().getWidth();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 4 + i * 48] = data.getItems().get(i).getMeta().getHeight();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 5 + i * 48] = data.getItems().get(i).getMeta().getDepth();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 6 + i * 48] = data.getItems().get(i).getMeta().getScale();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 7 + i * 48] = data.getItems().get(i).getMeta().getShift();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 8 + i * 48] = data.getItems().get(i).getMeta().getPhase();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 9 + i * 48] = data.getItems().get(i).getMeta().getGain();
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 10 + i * 48] = data.getItems().get(i).getMeta().getTable()[0];
            serial[32 + 56 + 28 + 16 + 16 + 10 + 2 + 6 + 24 + 4 + 2 + 11 + i * 48] = data.getItems().get(i).getMeta().getTable()[1];
        }

        return serial;
    }
}
