/*
 * Plain serializable holder for sixteen int-valued settings, each with its own getter and setter
 * and no checks. Profile keeps one as its flags field, and Profile.copy serialises it along with
 * the rest.
 */
package com.ralmenix.device_manager.androidapp.model;

import java.io.Serializable;

/**
 * Must be Serializable because Profile.copy writes the whole profile through ObjectOutputStream,
 * which throws NotSerializableException on a non-null field of a type that isn't. No
 * serialVersionUID is declared, so the stream id is computed from the class's shape; that matters
 * only when one build writes data that another build reads.
 */
public class ConfigBitfields implements Serializable {
    /**
     * Each setting is a full int: nothing here restricts it to 0 or 1, or packs the sixteen values
     * into bits.
     */
    private int backlight;
    private int snipeHold;
    private int quickHold;
    private int walkHold;
    private int flagBit4;
    private int flagBit5;
    private int verticalLook;
    private int flagBit7;
    private int flagI;
    private int flagJ;
    private int flagK;
    private int flagL;
    private int flagM;
    private int flagN;
    private int flagO;
    private int flagP;

    public int getBacklight() {
        return backlight;
    }

    public void setBacklight(int backlight) {
        this.backlight = backlight;
    }

    public int getSnipeHold() {
        return snipeHold;
    }

    public void setSnipeHold(int snipeHold) {
        this.snipeHold = snipeHold;
    }

    public int getQuickHold() {
        return quickHold;
    }

    public void setQuickHold(int quickHold) {
        this.quickHold = quickHold;
    }

    public int getWalkHold() {
        return walkHold;
    }

    public void setWalkHold(int walkHold) {
        this.walkHold = walkHold;
    }

    public int getFlagBit4() {
        return flagBit4;
    }

    public void setFlagBit4(int flagBit4) {
        this.flagBit4 = flagBit4;
    }

    public int getFlagBit5() {
        return flagBit5;
    }

    public void setFlagBit5(int flagBit5) {
        this.flagBit5 = flagBit5;
    }

    public int getVerticalLook() {
        return verticalLook;
    }

    public void setVerticalLook(int verticalLook) {
        this.verticalLook = verticalLook;
    }

    public int getFlagBit7() {
        return flagBit7;
    }

    public void setFlagBit7(int flagBit7) {
        this.flagBit7 = flagBit7;
    }

    public int getFlagI() {
        return flagI;
    }

    public void setFlagI(int flagI) {
        this.flagI = flagI;
    }

    public int getFlagJ() {
        return flagJ;
    }

    public void setFlagJ(int flagJ) {
        this.flagJ = flagJ;
    }

    public int getFlagK() {
        return flagK;
    }

    public void setFlagK(int flagK) {
        this.flagK = flagK;
    }

    public int getFlagL() {
        return flagL;
    }

    public void setFlagL(int flagL) {
        this.flagL = flagL;
    }

    public int getFlagM() {
        return flagM;
    }

    public void setFlagM(int flagM) {
        this.flagM = flagM;
    }

    public int getFlagN() {
        return flagN;
    }

    public void setFlagN(int flagN) {
        this.flagN = flagN;
    }

    public int getFlagO() {
        return flagO;
    }

    public void setFlagO(int flagO) {
        this.flagO = flagO;
    }

    public int getFlagP() {
        return flagP;
    }

    /**
     * Setters store values as given, including negative or out-of-range ones.
     */
    public void setFlagP(int flagP) {
        this.flagP = flagP;
    }
}
