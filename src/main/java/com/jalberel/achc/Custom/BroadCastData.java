/*
 * Carries a message type and up to two string keys as a Parcelable, so the fields a broadcast
 * needs can travel between components. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them.
 */
package com.jalberel.achc.Custom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每個廣播所需參數都不一樣，所以所需參數則塞進去
 */

public class BroadCastData implements Parcelable {
    public int messageType = 0;

    public String key  = null;//0
    public String key2 = null;//1

    public BroadCastData() {

    }

    /**
     * The read order must match writeToParcel (int, key, key2); changing one side alone shifts
     * every later field.
     */
    public BroadCastData(Parcel in) {
        messageType = in.readInt();
        key = in.readString();
        key2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageType);

        // A null key is written as an empty string, so after a trip through a Parcel it comes back
        // as "" rather than null.
        if(key != null){
            dest.writeString(key);
        }
        else{
            dest.writeString("");
        }

        if(key2 != null){
            dest.writeString(key2);
        }
        else{
            dest.writeString("");
        }
    }

    public static final Creator<BroadCastData> CREATOR = new Creator<BroadCastData>() {
        @Override
        public BroadCastData createFromParcel(Parcel parcel) {
            return new BroadCastData(parcel);
        }

        @Override
        public BroadCastData[] newArray(int i) {
            return new BroadCastData[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
