package com.ralmenix.device_manager.newapp.keys;

/**
 * Decoded form of a 256-value key block. Setters keep the arrays and parts as given, so a caller
 * that later edits one also changes this block.
 */
public class KeyBlock {

    private int[] rawKey;

    private KeyParts parts;

    private OctetBlock subkey;

    private Header header;

    private int version;

    private int[] tail;

    public KeyBlock() {

    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSubkey(OctetBlock subkey) {
        this.subkey = subkey;
    }

    public void setParts(KeyParts parts) {
        this.parts = parts;
    }

    public void setHeader(Header header) {
        this.header = header;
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

    public OctetBlock getSubkey() {
        return subkey;
    }

    public Header getHeader() {
        return header;
    }

    public int[] getTail() {
        return tail;
    }
}
