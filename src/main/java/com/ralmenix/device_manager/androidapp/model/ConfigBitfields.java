package com.ralmenix.device_manager.androidapp.model;

import java.io.Serializable;

/**
 * Sixteen independent int fields with plain getters and setters. Nothing here packs, masks or
 * range-checks them, so any int, including values wider than one bit, is stored and returned
 * unchanged. Each starts at 0 until set. The class must remain Serializable because Profile holds
 * one and Profile.copy() serializes it.
 */
public class ConfigBitfields implements Serializable {
    private int flagA;
    private int flagB;
    private int flagC;
    private int flagD;
    private int flagE;
    private int flagF;
    private int flagG;
    private int flagH;
    private int flagI;
    private int flagJ;
    private int flagK;
    private int flagL;
    private int flagM;
    private int flagN;
    private int flagO;
    private int flagP;

    public int getFlagA() {
        return flagA;
    }

    public void setFlagA(int flagA) {
        this.flagA = flagA;
    }

    public int getFlagB() {
        return flagB;
    }

    public void setFlagB(int flagB) {
        this.flagB = flagB;
    }

    public int getFlagC() {
        return flagC;
    }

    public void setFlagC(int flagC) {
        this.flagC = flagC;
    }

    public int getFlagD() {
        return flagD;
    }

    public void setFlagD(int flagD) {
        this.flagD = flagD;
    }

    public int getFlagE() {
        return flagE;
    }

    public void setFlagE(int flagE) {
        this.flagE = flagE;
    }

    public int getFlagF() {
        return flagF;
    }

    public void setFlagF(int flagF) {
        this.flagF = flagF;
    }

    public int getFlagG() {
        return flagG;
    }

    public void setFlagG(int flagG) {
        this.flagG = flagG;
    }

    public int getFlagH() {
        return flagH;
    }

    public void setFlagH(int flagH) {
        this.flagH = flagH;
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

    public void setFlagP(int flagP) {
        this.flagP = flagP;
    }
}
