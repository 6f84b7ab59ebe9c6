/*
 * Root of a decoded 256-value record: values holds positions 0 to 31, frame the sections at 32 to
 * 159, and items the two 48-value pairs at 160 to 255. SerialCodec needs all three set to encode.
 */
package com.ralmenix.device_manager.newapp.profile.model;

import java.io.Serializable;
import java.util.List;

public class SerialRecord implements Serializable {

    private int[] values;

    private SerialBlock frame;

    private List<SerialPair> items;

    public SerialRecord() {

    }

    public void setFrame(SerialBlock frame) {
        this.frame = frame;
    }

    public void setItems(List<SerialPair> items) {
        this.items = items;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }

    public SerialBlock getFrame() {
        return frame;
    }

    public List<SerialPair> getItems() {
        return items;
    }
}
