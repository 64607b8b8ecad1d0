/*
 * Parcelable group user shown as a notice recipient and passed as a list between
 * SendNoticeEditActivity and the chooser screen. The Parcel constructor reads the 14 String fields
 * in exactly the order writeToParcel writes them. Adding or moving a field therefore means
 * changing both methods at the same position; a mismatch shifts every later value into the wrong
 * field.
 */
package com.jalberel.achc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知對象
 */
public class GroupUser implements Parcelable {
    public String userID = null;
    public String pernr = null;
    public String nachn = null;
    public String vorna = null;
    public String telNumber = null;
    public String telExtens = null;
    public String faxNumber = null;
    public String faxExtens = null;
    public String mobile = null;
    public String headShot = null;
    public String email = null;
    public String gender = null;
    public String type = null;
    /**
     * "1" 表示已選取(不存DB)
     */
    public String isChiose = null;

    public GroupUser() {

    }

    public GroupUser(Parcel in) {
        userID = in.readString();
        pernr = in.readString();
        nachn = in.readString();
        vorna = in.readString();
        telNumber = in.readString();
        telExtens = in.readString();
        faxNumber = in.readString();
        faxExtens = in.readString();
        mobile = in.readString();
        headShot = in.readString();
        email = in.readString();
        gender = in.readString();
        type = in.readString();
        // isChiose travels in the parcel, so a selection mark survives the trip between
        // activities.
        isChiose = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(pernr);
        dest.writeString(nachn);
        dest.writeString(vorna);
        dest.writeString(telNumber);
        dest.writeString(telExtens);
        dest.writeString(faxNumber);
        dest.writeString(faxExtens);
        dest.writeString(mobile);
        dest.writeString(headShot);
        dest.writeString(email);
        dest.writeString(gender);
        dest.writeString(type);
        dest.writeString(isChiose);
    }

    /**
     * getParcelableArrayListExtra uses CREATOR to rebuild each entry from the parcel.
     */
    public static final Creator<GroupUser> CREATOR = new Creator<GroupUser>() {
        @Override
        public GroupUser createFromParcel(Parcel parcel) {
            return new GroupUser(parcel);
        }

        @Override
        public GroupUser[] newArray(int i) {
            return new GroupUser[i];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
