package com.ralmenix.device_manager.newapp.profile;

/**
 * Holds configuration values. Strings stay null and numbers stay 0 until set. Setters store values
 * as given with no range checks, so limits and units for timeout, interval, delay, voltage and the
 * other numbers depend entirely on the caller.
 */
public class ConfigPacket {
    private int typeCode;
    private String label;
    private int signal;
    private int timeout;
    private String description;
    private int interval;
    private String address;
    private String tag;
    private String serial;
    private int delay;
    private String name;
    private int count;
    private int limit;
    private int voltage;
    private int offsetValue;

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getSignal() {
        return signal;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getLabel() {
        return label;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOffsetValue(int offsetValue) {
        this.offsetValue = offsetValue;
    }

    public String getAddress() {
        return address;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getCount() {
        return count;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getDescription() {
        return description;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getOffsetValue() {
        return offsetValue;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getTag() {
        return tag;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getInterval() {
        return interval;
    }

    public int getDelay() {
        return delay;
    }

    public int getLimit() {
        return limit;
    }

    // The same fields under the column names of the game library tables: Id, GameName, Author, and
    // per mode <M>, <M>_NowPos, <M>_DeletePos.
    public void setId(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getId() {
        return typeCode;
    }

    public void setGameName(String name) {
        this.name = name;
    }

    public void setAuthor(String serial) {
        this.serial = serial;
    }

    public void setPs4(int voltage) {
        this.voltage = voltage;
    }

    public void setPs4NowPos(int signal) {
        this.signal = signal;
    }

    public int getPs4NowPos() {
        return signal;
    }

    public void setPs4DeletePos(String label) {
        this.label = label;
    }

    public String getPs4DeletePos() {
        return label;
    }

    public void setPs3(int interval) {
        this.interval = interval;
    }

    public void setPs3NowPos(int timeout) {
        this.timeout = timeout;
    }

    public int getPs3NowPos() {
        return timeout;
    }

    public void setPs3DeletePos(String address) {
        this.address = address;
    }

    public String getPs3DeletePos() {
        return address;
    }

    public void setXinput(int delay) {
        this.delay = delay;
    }

    public void setXinputNowPos(int count) {
        this.count = count;
    }

    public int getXinputNowPos() {
        return count;
    }

    public void setXinputDeletePos(String description) {
        this.description = description;
    }

    public String getXinputDeletePos() {
        return description;
    }

    public void setKeyboard(int limit) {
        this.limit = limit;
    }

    public void setKeyboardNowPos(int offsetValue) {
        this.offsetValue = offsetValue;
    }

    public int getKeyboardNowPos() {
        return offsetValue;
    }

    public void setKeyboardDeletePos(String tag) {
        this.tag = tag;
    }

    public String getKeyboardDeletePos() {
        return tag;
    }
}
