/*
 * Groups three consecutive ranges of the key block: KeyCodec puts front at 32 to 49 (18 values),
 * middle at 50 to 57 (8) and back at 58 to 95 (38).
 */
package com.ralmenix.device_manager.newapp.keys;

public class KeyParts {

    private int[] front;

    private int[] middle;

    private int[] back;

    public KeyParts() {

    }

    public void setFront(int[] front) {
        this.front = front;
    }

    public int[] getFront() {
        return front;
    }

    public void setMiddle(int[] middle) {
        this.middle = middle;
    }

    public int[] getMiddle() {
        return middle;
    }

    public void setBack(int[] back) {
        this.back = back;
    }

    public int[] getBack() {
        return back;
    }
}
