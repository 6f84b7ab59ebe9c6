package com.ralmenix.device_manager.androidapp.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable value holder for one profile. Array setters keep the caller's array, so two
 * profiles given the same array share it. Use copy() when an independent instance is needed. Every
 * field type, ConfigBitfields included, must stay Serializable for copy() to work.
 */
public class Profile implements Serializable {
    private int index;
    private ConfigBitfields config;
    private int[] buttonMap;
    private int[] comboMap;
    private int deadZone;
    private int sensitivity;
    private int joystickMode;
    private int keyDelay;
    private int macroDelay;
    private int[] leftStick;
    private int[] rightStick;
    private int[] dpad;
    private int[] triggers;
    private int[] bumpers;
    private int lightMode;
    private int brightness;
    private int[] ledColors;
    private int[] rgbTable;
    private int volume;
    private int[] vibration;
    private int touchMode;
    private int[] gyro;
    private int touchSensitivity;
    private int gyroMode;
    private int mouseMode;
    private int[] extraData;

    public int[] getExtraData() {
        return extraData;
    }

    /**
     * Deep copy by a serialization round trip, so the config object and every array come back as
     * new instances. The result is an Object, so callers cast it to Profile. On IOException or
     * ClassNotFoundException the stack trace is printed and null is returned, so callers must
     * handle null.
     */
    public Object copy() {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bo);
            // writeObject walks the whole object graph. A field whose type is not Serializable
            // makes this throw NotSerializableException, which is an IOException and ends in a
            // null result.
            oos.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bi);
            return ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after one of the catches above.
        return null;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setConfig(ConfigBitfields config) {
        this.config = config;
    }

    public void setButtonMap(int[] buttonMap) {
        this.buttonMap = buttonMap;
    }

    public int[] getButtonMap() {
        return buttonMap;
    }

    public void setComboMap(int[] comboMap) {
        this.comboMap = comboMap;
    }

    public int getIndex() {
        return index;
    }

    public void setJoystickMode(int joystickMode) {
        this.joystickMode = joystickMode;
    }

    public int[] getComboMap() {
        return comboMap;
    }

    public void setLeftStick(int[] leftStick) {
        this.leftStick = leftStick;
    }

    public ConfigBitfields getConfig() {
        return config;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setDpad(int[] dpad) {
        this.dpad = dpad;
    }

    public int getMouseMode() {
        return mouseMode;
    }

    public void setKeyDelay(int keyDelay) {
        this.keyDelay = keyDelay;
    }

    public void setTriggers(int[] triggers) {
        this.triggers = triggers;
    }

    public int getJoystickMode() {
        return joystickMode;
    }

    public void setMacroDelay(int macroDelay) {
        this.macroDelay = macroDelay;
    }

    public void setBumpers(int[] bumpers) {
        this.bumpers = bumpers;
    }

    public int getDeadZone() {
        return deadZone;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public void setLedColors(int[] ledColors) {
        this.ledColors = ledColors;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setRgbTable(int[] rgbTable) {
        this.rgbTable = rgbTable;
    }

    public int getKeyDelay() {
        return keyDelay;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setVibration(int[] vibration) {
        this.vibration = vibration;
    }

    public int getMacroDelay() {
        return macroDelay;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setGyro(int[] gyro) {
        this.gyro = gyro;
    }

    public void setTouchSensitivity(int touchSensitivity) {
        this.touchSensitivity = touchSensitivity;
    }

    public void setExtraData(int[] extraData) {
        this.extraData = extraData;
    }

    public void setGyroMode(int gyroMode) {
        this.gyroMode = gyroMode;
    }

    public void setMouseMode(int mouseMode) {
        this.mouseMode = mouseMode;
    }

    public void setDeadZone(int deadZone) {
        this.deadZone = deadZone;
    }

    public int[] getLeftStick() {
        return leftStick;
    }

    public int[] getRightStick() {
        return rightStick;
    }

    public void setRightStick(int[] rightStick) {
        this.rightStick = rightStick;
    }

    public int[] getDpad() {
        return dpad;
    }

    public int[] getTriggers() {
        return triggers;
    }

    public int[] getBumpers() {
        return bumpers;
    }

    public int getLightMode() {
        return lightMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public int[] getLedColors() {
        return ledColors;
    }

    public int[] getRgbTable() {
        return rgbTable;
    }

    public int getVolume() {
        return volume;
    }

    public int[] getVibration() {
        return vibration;
    }

    public int getTouchMode() {
        return touchMode;
    }

    public int[] getGyro() {
        return gyro;
    }

    public int getTouchSensitivity() {
        return touchSensitivity;
    }

    public int getGyroMode() {
        return gyroMode;
    }
}
