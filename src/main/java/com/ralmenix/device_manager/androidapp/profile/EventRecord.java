package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of the position tables (tNewXoneProfilePos, tNewKeyboardProfilePos, tLocalProfilePos):
 * the fields take the column names (id, nowPosition, deletePosition, prfix).
 */
public class EventRecord {
    private int id;
    private long nowPosition;
    private String deletePosition;
    private String prfix;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getNowPosition() {
        return nowPosition;
    }

    public void setNowPosition(long nowPosition) {
        this.nowPosition = nowPosition;
    }

    public String getDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(String deletePosition) {
        this.deletePosition = deletePosition;
    }

    public void setPrfix(String prfix) {
        this.prfix = prfix;
    }
}
