/*
 * Holds one id with two names and lets Android components pass it around as a Parcel.
 * writeToParcel and the Parcel constructor must stay in step, because the reader takes values back
 * in exactly the order the writer put them.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

public class SrcName2Oth implements Parcelable {
    public Long id;                // 本地结点id
    public String srcName;
    public String enName;

    public SrcName2Oth(Long id, String srcName, String enName) {
        this.id = id;
        this.srcName = srcName;
        this.enName = enName;
    }

    public SrcName2Oth() {
    }

    /**
     * Reads the layout writeToParcel produces: a presence byte, then the long only when that byte
     * is nonzero, then srcName and enName.
     */
    public SrcName2Oth(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        srcName = in.readString();
        enName = in.readString();
    }

    /**
     * Android finds this factory through the public static field named CREATOR when it rebuilds
     * objects from a Parcel.
     */
    public static final Creator<SrcName2Oth> CREATOR = new Creator<SrcName2Oth>() {
        @Override
        public SrcName2Oth createFromParcel(Parcel in) {
            return new SrcName2Oth(in);
        }

        @Override
        public SrcName2Oth[] newArray(int size) {
            return new SrcName2Oth[size];
        }
    };

    public String getEnName() {
        return this.enName;
    }

    public Long getId() {
        return this.id;
    }

    public String getSrcName() {
        return this.srcName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Long has no long value to write, so a flag byte comes first: id 7 gives byte 1
        // then long 7, and null gives byte 0 alone.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(srcName);
        dest.writeString(enName);
    }
}
