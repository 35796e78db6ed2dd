/*
 * Carries a remote peer's id and version. The two-argument constructor sets them; the empty
 * constructor leaves them at null and 0.
 */
package com.cyvolio.thundermp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RemoteDeviceInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1;
    public static final Parcelable.Creator<RemoteDeviceInfo> CREATOR = new Parcelable.Creator<RemoteDeviceInfo>() {
        @Override
        public RemoteDeviceInfo createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public RemoteDeviceInfo[] newArray(int size) {
            return null;
        }
    };
    /**
     * These fields are public and mutable, so any holder can change them after construction.
     */
    public String mPeerid;
    public int mVersion;

    public RemoteDeviceInfo() {
    }

    public RemoteDeviceInfo(int version, String peerid) {
        this.mVersion = version;
        this.mPeerid = peerid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
