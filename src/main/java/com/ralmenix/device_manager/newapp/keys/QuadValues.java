package com.ralmenix.device_manager.newapp.keys;

/**
 * Four plain int values. Subkey.toArray and RoundData.flatten write them in first-to-fourth order,
 * so that order is part of their layouts.
 */
public class QuadValues {

    private int first;
    private int second;
    private int third;
    private int fourth;

    public QuadValues() {

    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public int getFourth() {
        return fourth;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }
}
