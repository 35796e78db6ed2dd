/*
 * Holds a description of this device that is set once through the constructor and read back
 * through getters. The fields are private and have no setters, so an instance does not change
 * after construction. The device type is a class-wide constant of 3, returned by the static getter
 * rather than stored per instance.
 */
package com.cyvolio.thundermp;

public class AndroidDeviceInfo {
    private static final int mDeviceType = 3;
    private String mBrand;
    private String mDeviceID;
    private String mFriendName;
    private String mKey;
    private String mModel;
    private int mVersion;

    public AndroidDeviceInfo(int version, String deviceId, String key, String friendName, String brand, String model) {
        this.mVersion = version;
        this.mDeviceID = deviceId;
        this.mKey = key;
        this.mFriendName = friendName;
        this.mBrand = brand;
        this.mModel = model;
    }

    public static int getMdevicetype() {
        return mDeviceType;
    }

    public String getmBrand() {
        return this.mBrand;
    }

    public String getmDeviceID() {
        return this.mDeviceID;
    }

    public String getmFriendName() {
        return this.mFriendName;
    }

    public String getmKey() {
        return this.mKey;
    }

    public String getmModel() {
        return this.mModel;
    }

    public int getmVersion() {
        return this.mVersion;
    }
}
