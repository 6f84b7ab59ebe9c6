/*
 * Carries a request between Android components as a Parcelable: a request code, a page number, a
 * byte payload, an activity name and three more ints for block, area and profile mode.
 * writeToParcel packs all seven fields into one Bundle, and the Parcel constructor, reached
 * through CREATOR, reads them back by the same keys, so both sides must keep the keys and types in
 * step.
 */
package com.ralmenix.device_manager.newapp.profile;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RequestPacket implements Parcelable {
    public static final Creator<RequestPacket> CREATOR = new Creator<RequestPacket>() {
        @Override
        public RequestPacket createFromParcel(Parcel parcel) {
            return new RequestPacket(parcel);
        }

        @Override
        public RequestPacket[] newArray(int size) {
            return new RequestPacket[size];
        }
    };
    /**
     * Kept by reference by the four-argument constructor and by setBytes, not copied.
     */
    private byte[] bytes;
    private int pageNum;
    private int requestCode;
    private int blockCode;
    private String activity;
    private int areaCode;
    private int profileMode;

    public RequestPacket() {
    }

    /**
     * Leaves blockCode, areaCode and profileMode at 0; set them afterwards if the receiver needs
     * them.
     */
    public RequestPacket(int requestCode, int pagNum, byte[] bytes, String activity) {
        this.requestCode = requestCode;
        this.pageNum = pagNum;
        this.bytes = bytes;
        this.activity = activity;
    }

    /**
     * Keys missing from the bundle come back as 0 for the ints and null for the array and the
     * string, as the Bundle getters default.
     */
    protected RequestPacket(Parcel parcel) {
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        this.requestCode = bundle.getInt("mRequestCode");
        this.bytes = bundle.getByteArray("mBytes");
        this.pageNum = bundle.getInt("mPagNum");
        this.activity = bundle.getString("mActivity");
        this.blockCode = bundle.getInt("mBlockCode");
        this.areaCode = bundle.getInt("mAreaCode");
        this.profileMode = bundle.getInt("mProfileMode");
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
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

    public int getRequestCode() {
        return this.requestCode;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public void setBlockCode(int blockCode) {
        this.blockCode = blockCode;
    }

    public String getActivity() {
        return this.activity;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBlockCode() {
        return this.blockCode;
    }

    public void setProfileMode(int profileMode) {
        this.profileMode = profileMode;
    }

    public int getAreaCode() {
        return this.areaCode;
    }

    public int getProfileMode() {
        return this.profileMode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putInt("mRequestCode", this.requestCode);
        bundle.putByteArray("mBytes", this.bytes);
        // The page number is stored under the key mPagNum, which the Parcel constructor reads with
        // the same spelling.
        bundle.putInt("mPagNum", this.pageNum);
        bundle.putString("mActivity", this.activity);
        bundle.putInt("mBlockCode", this.blockCode);
        bundle.putInt("mAreaCode", this.areaCode);
        bundle.putInt("mProfileMode", this.profileMode);
        parcel.writeBundle(bundle);
    }
}
