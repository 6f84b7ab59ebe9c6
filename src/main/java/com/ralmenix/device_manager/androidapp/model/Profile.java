/*
 * Serializable record of one device profile's settings: thirteen int scalars, a ConfigBitfields
 * flags object and twelve int arrays, each reached through a plain getter and setter without
 * checks. Getters and setters pass the array and flags references straight through, so the profile
 * shares them with its callers. copy() returns an independent duplicate whose arrays and flags are
 * new objects.
 */
package com.ralmenix.device_manager.androidapp.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * No serialVersionUID is declared; copy() writes and reads within one running build, so the
 * computed id always matches there.
 */
public class Profile implements Serializable {
    private int padMode;
    /**
     * Must be Serializable for copy() to work when set; a null value is written as null.
     */
    private ConfigBitfields flags;
    private int[] buttons;
    private int[] headerData;
    /**
     * deadZone, deadZoneX and deadZoneY are independent fields; no code keeps them consistent.
     */
    private int deadZone;
    private int dpi;
    private int curveMode;
    private int snipeX;
    private int snipeY;
    private int[] speedX;
    private int[] speedY;
    private int[] adsDelay;
    private int[] curveData;
    private int[] keyData;
    private int quickOutput;
    private int walkValue;
    private int[] yx;
    private int[] curve;
    private int quickParam;
    private int[] trajectoryK;
    private int quickSubParam;
    private int[] slotData;
    private int deadZoneX;
    private int deadZoneY;
    private int trajectoryB;
    private int[] extraData;

    public int[] getExtraData() {
        return extraData;
    }

    /**
     * Deep copy by a serialization round trip, so the flags object and every array come back as
     * new instances. The result is an Object, so callers cast it to Profile. On IOException or
     * ClassNotFoundException the stack trace is printed and null is returned, so callers must
     * handle null.
     */
    public Object copy() {
        // Everything reachable from this profile is written, so the cost grows with the total
        // length of its arrays.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bo);
            oos.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bi);
            // readObject builds fresh instances from the bytes: after Profile p2 = (Profile)
            // p.copy(), setting p2.getSpeedX()[0] = 5 leaves p.getSpeedX()[0] as it was.
            return ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPadMode(int padMode) {
        this.padMode = padMode;
    }

    public void setFlags(ConfigBitfields flags) {
        this.flags = flags;
    }

    public void setButtons(int[] buttons) {
        this.buttons = buttons;
    }

    public int[] getButtons() {
        return buttons;
    }

    public void setHeaderData(int[] headerData) {
        this.headerData = headerData;
    }

    public int getPadMode() {
        return padMode;
    }

    public void setCurveMode(int curveMode) {
        this.curveMode = curveMode;
    }

    public int[] getHeaderData() {
        return headerData;
    }

    public void setSpeedX(int[] speedX) {
        // Stores the caller's array itself: calling setSpeedX(a) and then a[0] = 5 changes this
        // profile's speedX.
        this.speedX = speedX;
    }

    public ConfigBitfields getFlags() {
        // Returns the shared flags object, so edits made through it change this profile.
        return flags;
    }

    /**
     * Any int is accepted; nothing here bounds dpi.
     */
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setAdsDelay(int[] adsDelay) {
        this.adsDelay = adsDelay;
    }

    public int getTrajectoryB() {
        return trajectoryB;
    }

    public void setSnipeX(int snipeX) {
        this.snipeX = snipeX;
    }

    public void setCurveData(int[] curveData) {
        this.curveData = curveData;
    }

    public int getCurveMode() {
        return curveMode;
    }

    public void setSnipeY(int snipeY) {
        this.snipeY = snipeY;
    }

    public void setKeyData(int[] keyData) {
        this.keyData = keyData;
    }

    public int getDeadZone() {
        return deadZone;
    }

    public void setQuickOutput(int quickOutput) {
        this.quickOutput = quickOutput;
    }

    public void setYx(int[] yx) {
        this.yx = yx;
    }

    public int getDpi() {
        return dpi;
    }

    public void setWalkValue(int walkValue) {
        this.walkValue = walkValue;
    }

    public void setCurve(int[] curve) {
        this.curve = curve;
    }

    public int getSnipeX() {
        return snipeX;
    }

    public void setQuickParam(int quickParam) {
        this.quickParam = quickParam;
    }

    public void setTrajectoryK(int[] trajectoryK) {
        this.trajectoryK = trajectoryK;
    }

    public int getSnipeY() {
        return snipeY;
    }

    public void setQuickSubParam(int quickSubParam) {
        this.quickSubParam = quickSubParam;
    }

    public void setSlotData(int[] slotData) {
        this.slotData = slotData;
    }

    public void setDeadZoneX(int deadZoneX) {
        this.deadZoneX = deadZoneX;
    }

    public void setExtraData(int[] extraData) {
        this.extraData = extraData;
    }

    public void setDeadZoneY(int deadZoneY) {
        this.deadZoneY = deadZoneY;
    }

    public void setTrajectoryB(int trajectoryB) {
        this.trajectoryB = trajectoryB;
    }

    public void setDeadZone(int deadZone) {
        this.deadZone = deadZone;
    }

    public int[] getSpeedX() {
        // Returned as stored, so writes into the array change this profile and any other profile
        // that shares the array.
        return speedX;
    }

    public int[] getSpeedY() {
        return speedY;
    }

    public void setSpeedY(int[] speedY) {
        this.speedY = speedY;
    }

    public int[] getAdsDelay() {
        return adsDelay;
    }

    public int[] getCurveData() {
        return curveData;
    }

    public int[] getKeyData() {
        return keyData;
    }

    public int getQuickOutput() {
        return quickOutput;
    }

    public int getWalkValue() {
        return walkValue;
    }

    public int[] getYx() {
        return yx;
    }

    public int[] getCurve() {
        return curve;
    }

    public int getQuickParam() {
        return quickParam;
    }

    public int[] getTrajectoryK() {
        return trajectoryK;
    }

    public int getQuickSubParam() {
        return quickSubParam;
    }

    public int[] getSlotData() {
        // Null until setSlotData is called, as every array field starts null.
        return slotData;
    }

    public int getDeadZoneX() {
        return deadZoneX;
    }

    public int getDeadZoneY() {
        // Scalars start at 0 when never set.
        return deadZoneY;
    }
}
