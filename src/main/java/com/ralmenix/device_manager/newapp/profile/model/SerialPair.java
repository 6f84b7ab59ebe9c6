/*
 * Pairs one item's payload and meta; SerialCodec builds two per record. deepCopy makes a detached
 * copy through Java serialization. This works because the pair, SerialSlot and SerialSubblock are
 * Serializable, and their arrays are int arrays.
 */
package com.ralmenix.device_manager.newapp.profile.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialPair implements Serializable {

    private SerialSlot payload;

    private SerialSubblock meta;

    public SerialPair() {

    }

    /**
     * Writes this pair to an in-memory stream and reads it back, so nested arrays are copied too.
     * On IOException or ClassNotFoundException it prints the stack trace and returns null. Callers
     * must cast the Object result.
     */
    public Object deepCopy() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Object retObj = null;

        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            retObj = ois.readObject();
            return retObj;

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setPayload(SerialSlot payload) {
        this.payload = payload;
    }

    public void setMeta(SerialSubblock meta) {
        this.meta = meta;
    }

    public SerialSlot getPayload() {
        return payload;
    }

    public SerialSubblock getMeta() {
        return meta;
    }
}
