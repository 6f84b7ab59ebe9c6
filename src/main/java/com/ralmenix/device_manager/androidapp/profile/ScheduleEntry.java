package com.ralmenix.device_manager.androidapp.profile;

/**
 * An item of the main grid: title is the profile name, number its number, inUse 1 when it is in
 * use, shortcut the shortcut text.
 */
public class ScheduleEntry {
    private String title;
    private int number;
    private int inUse;
    private String shortcut;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getInUse() {
        return inUse;
    }

    public void setInUse(int inUse) {
        this.inUse = inUse;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }
}
