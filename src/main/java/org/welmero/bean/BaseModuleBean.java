/*
 * Holds an immutable name, stamp and size and carries them across Android Parcels, writing and
 * reading the three fields in one fixed order.
 */
package org.welmero.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseModuleBean implements Parcelable {
    public static final Parcelable.Creator<BaseModuleBean> CREATOR = new Parcelable.Creator<BaseModuleBean>() {
        @Override
        public BaseModuleBean createFromParcel(Parcel source) {
            return new BaseModuleBean(source);
        }

        @Override
        public BaseModuleBean[] newArray(int size) {
            return new BaseModuleBean[size];
        }
    };
    public final String name;
    public final long stamp;
    public final int size;

    @SuppressWarnings("WeakerAccess")
    public BaseModuleBean(String name, long stamp, int size) {
        this.name = name;
        this.stamp = stamp;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.stamp);
        dest.writeInt(this.size);
    }

    /**
     * Reads in exactly the order writeToParcel writes (string, long, int). Subclasses call this
     * first and read their own data after it, so changing the order here shifts every later read.
     */
    public BaseModuleBean(Parcel in) {
        this.name = in.readString();
        this.stamp = in.readLong();
        this.size = in.readInt();
    }
}
