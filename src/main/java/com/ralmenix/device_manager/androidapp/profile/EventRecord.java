package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of the position tables (tNewXoneProfilePos, tNewKeyboardProfilePos, tLocalProfilePos):
 * kind=id, timestamp=nowPosition, label=deletePosition, detail=prfix.
 */
public class EventRecord {
    private int kind;
    private long timestamp;
    private String label;
    private String detail;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
