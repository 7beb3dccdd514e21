/*
 * Carries the details of an available app update and can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor write and read the same fields in the same
 * order. That order differs from the order the fields are declared in, so the two methods must be
 * kept in step.
 */
package com.elnoro.zhuawawa.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateBean implements Parcelable {

    public int state;
    public String path;
    public String packageName;
    public String version;
    public long size;
    public String description;
    public int is_force;
    public int version_code;

    public UpdateBean() {
    }


    // 以下是 Parcelable 的实现方法

    protected UpdateBean(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in
        // only one of the two methods shifts every later value, so a String could be read where an
        // int was written.
        state = in.readInt();
        packageName = in.readString();
        size = in.readLong();
        version = in.readString();
        version_code = in.readInt();
        path = in.readString();
        is_force = in.readInt();
        description = in.readString();
    }

    public static final Creator<UpdateBean> CREATOR = new Creator<UpdateBean>() {
        @Override
        public UpdateBean createFromParcel(Parcel in) {
            return new UpdateBean(in);
        }

        @Override
        public UpdateBean[] newArray(int size) {
            return new UpdateBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(state);
        parcel.writeString(packageName);
        parcel.writeLong(size);
        parcel.writeString(version);
        parcel.writeInt(version_code);
        parcel.writeString(path);
        parcel.writeInt(is_force);
        parcel.writeString(description);
    }
}
