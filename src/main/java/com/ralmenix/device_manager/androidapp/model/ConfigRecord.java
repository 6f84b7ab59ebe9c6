/*
 * Serializable container for one stored configuration: header, name, checksum and tail as int
 * arrays around a list of Profile objects.
 */
package com.ralmenix.device_manager.androidapp.model;

import java.io.Serializable;
import java.util.List;

public class ConfigRecord implements Serializable {
    private int[] header;
    private int[] name;
    /**
     * The record serialises only if the list implementation is itself Serializable, as ArrayList
     * is.
     */
    private List<Profile> profiles;
    private int[] checksum;
    private int[] tail;

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

    public void setHeader(int[] header) {
        this.header = header;
    }

    public int[] getHeader() {
        return header;
    }

    public void setName(int[] name) {
        this.name = name;
    }

    public int[] getName() {
        return name;
    }

    public void setChecksum(int[] checksum) {
        this.checksum = checksum;
    }

    public int[] getChecksum() {
        // Arrays are returned as stored, not copied, and no code here computes the checksum or
        // checks it against the other fields.
        return checksum;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public void setTail(int[] tail) {
        this.tail = tail;
    }

    public int[] getTail() {
        return tail;
    }
}
