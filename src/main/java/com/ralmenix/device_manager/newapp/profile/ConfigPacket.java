/*
 * Carries one game entry: an id, a game name, an author and, for each of four modes (PS4, PS3,
 * XInput and keyboard), an int value, an int NowPos and a String DeletePos. The type only stores
 * and returns what callers set; nothing here links a mode's value to its positions.
 */
package com.ralmenix.device_manager.newapp.profile;

/**
 * Holds one row of a game library table. Strings stay null and numbers stay 0 until set. Setters
 * store values as given with no range checks, so the meaning of each number depends entirely on
 * the caller.
 */
public class ConfigPacket {
    private int id;
    /**
     * DeletePos values are held as text while NowPos values are ints; no parsing or conversion
     * between the two happens in this class.
     */
    private String ps4DeletePos;
    private int ps4NowPos;
    private int ps3NowPos;
    private String xinputDeletePos;
    private int ps3;
    private String ps3DeletePos;
    private String keyboardDeletePos;
    private String author;
    private int xinput;
    private String gameName;
    private int xinputNowPos;
    private int keyboard;
    private int ps4;
    private int keyboardNowPos;

    /**
     * Returns the name exactly as set, including null, with no trimming.
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * Returns 0 when setPs4 was never called, the same as an explicit zero, so callers cannot tell
     * the two apart.
     */
    public int getPs4() {
        return ps4;
    }

    public int getPs3() {
        return ps3;
    }

    public int getXinput() {
        return xinput;
    }

    public int getKeyboard() {
        return keyboard;
    }

    // The columns of the game library tables: Id, GameName, Author, and per mode <M>, <M>_NowPos,
    // <M>_DeletePos.
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id is independent of gameName; nothing here requires it to be unique.
     */
    public int getId() {
        return id;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Any int is accepted, negative values included, since the setter stores it directly.
     */
    public void setPs4(int ps4) {
        this.ps4 = ps4;
    }

    public void setPs4NowPos(int ps4NowPos) {
        this.ps4NowPos = ps4NowPos;
    }

    public int getPs4NowPos() {
        return ps4NowPos;
    }

    public void setPs4DeletePos(String ps4DeletePos) {
        this.ps4DeletePos = ps4DeletePos;
    }

    public String getPs4DeletePos() {
        return ps4DeletePos;
    }

    public void setPs3(int ps3) {
        this.ps3 = ps3;
    }

    public void setPs3NowPos(int ps3NowPos) {
        this.ps3NowPos = ps3NowPos;
    }

    public int getPs3NowPos() {
        return ps3NowPos;
    }

    public void setPs3DeletePos(String ps3DeletePos) {
        this.ps3DeletePos = ps3DeletePos;
    }

    public String getPs3DeletePos() {
        return ps3DeletePos;
    }

    public void setXinput(int xinput) {
        this.xinput = xinput;
    }

    public void setXinputNowPos(int xinputNowPos) {
        this.xinputNowPos = xinputNowPos;
    }

    public int getXinputNowPos() {
        return xinputNowPos;
    }

    public void setXinputDeletePos(String xinputDeletePos) {
        this.xinputDeletePos = xinputDeletePos;
    }

    public String getXinputDeletePos() {
        return xinputDeletePos;
    }

    public void setKeyboard(int keyboard) {
        this.keyboard = keyboard;
    }

    public void setKeyboardNowPos(int keyboardNowPos) {
        this.keyboardNowPos = keyboardNowPos;
    }

    public int getKeyboardNowPos() {
        return keyboardNowPos;
    }

    public void setKeyboardDeletePos(String keyboardDeletePos) {
        this.keyboardDeletePos = keyboardDeletePos;
    }

    public String getKeyboardDeletePos() {
        return keyboardDeletePos;
    }
}
