/*
 * Carries a reply as a Parcelable: a response code, a byte payload, a state and an activity name,
 * all stored by setters without checks. Unlike RequestPacket it has no Parcel constructor; CREATOR
 * rebuilds the object through the implicit no-argument constructor and the setters.
 */
package com.ralmenix.device_manager.newapp.profile;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ResponsePacket implements Parcelable {
    public static final Creator<ResponsePacket> CREATOR = new Creator<ResponsePacket>() {
        @Override
        public ResponsePacket createFromParcel(Parcel parcel) {
            Bundle bundle = parcel.readBundle(ResponsePacket.class.getClassLoader());
            ResponsePacket packet = new ResponsePacket();
            // The code is written as a long, so it has to be read with getLong and narrowed back
            // to int; any int survives this round trip unchanged.
            packet.setResponseCode((int) bundle.getLong("mResponseCode"));
            packet.setBytes(bundle.getByteArray("mBytes"));
            packet.setState(bundle.getInt("mState"));
            packet.setActivity(bundle.getString("mActivity"));
            return packet;
        }

        @Override
        public ResponsePacket[] newArray(int size) {
            return new ResponsePacket[size];
        }
    };
    private byte[] bytes;
    private int state;
    private int responseCode;
    private String activity;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public String getActivity() {
        return this.activity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle(getClass().getClassLoader());
        // Stored as a long; createFromParcel depends on this type when it reads the key back.
        bundle.putLong("mResponseCode", this.responseCode);
        bundle.putByteArray("mBytes", this.bytes);
        bundle.putInt("mState", this.state);
        bundle.putString("mActivity", this.activity);
        parcel.writeBundle(bundle);
    }
}
