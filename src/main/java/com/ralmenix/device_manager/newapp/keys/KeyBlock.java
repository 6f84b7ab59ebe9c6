/*
 * Holds the 256-value key block as KeyCodec splits it: a raw 32-value key, three grouped parts,
 * button modes, a turbo header, a stick source and a 143-value tail. KeyCodec.decode fills every
 * field and KeyCodec.encode reads every field, so none may be null before encoding.
 */
package com.ralmenix.device_manager.newapp.keys;

public class KeyBlock {

    /**
     * Positions 0 to 31 of the block.
     */
    private int[] rawKey;

    private KeyParts parts;

    private OctetBlock buttonModes;

    private Header turbo;

    private int stickSource;

    /**
     * Positions 113 to 255, right after the stick source at 112.
     */
    private int[] tail;

    public KeyBlock() {

    }

    public int getStickSource() {
        return stickSource;
    }

    public void setStickSource(int stickSource) {
        this.stickSource = stickSource;
    }

    public void setButtonModes(OctetBlock buttonModes) {
        this.buttonModes = buttonModes;
    }

    public void setParts(KeyParts parts) {
        this.parts = parts;
    }

    public void setTurbo(Header turbo) {
        this.turbo = turbo;
    }

    public void setRawKey(int[] rawKey) {
        this.rawKey = rawKey;
    }

    public void setTail(int[] tail) {
        this.tail = tail;
    }

    public int[] getRawKey() {
        return rawKey;
    }

    public KeyParts getParts() {
        return parts;
    }

    public OctetBlock getButtonModes() {
        return buttonModes;
    }

    public Header getTurbo() {
        return turbo;
    }

    public int[] getTail() {
        return tail;
    }
}
