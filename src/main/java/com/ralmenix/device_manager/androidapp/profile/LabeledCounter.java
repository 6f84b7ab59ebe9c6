package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of tGameLib: index=id, label=GameName, count=type.
 */
public class LabeledCounter {
    private int index;
    private String label;
    private int count;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
