/*
 * Rebuilds ItemDevice objects from a Parcel by passing it to ItemDevice's constructor, and
 * allocates empty ItemDevice arrays.
 */
package com.jalledex.beacon.scan;

import android.os.Parcel;
import android.os.Parcelable;

public final class ItemDeviceCreator implements Parcelable.Creator<ItemDevice> {

    @Override
    public ItemDevice createFromParcel(Parcel input) {
        return new ItemDevice(input);
    }

    @Override
    public ItemDevice[] newArray(int numElements) {
        return new ItemDevice[numElements];
    }

}
