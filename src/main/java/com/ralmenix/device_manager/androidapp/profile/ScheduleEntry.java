package com.ralmenix.device_manager.androidapp.profile;

/**
 * An item of the main grid: title is the profile name, start its number, end 1 when it is in use,
 * note the shortcut text.
 */
public class ScheduleEntry {
    private String title;
    private int start;
    private int end;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
