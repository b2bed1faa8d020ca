/*
 * Rebuilds Region objects from a Parcel and allocates Region arrays for Parcelable unmarshalling.
 */
package com.fentenia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class RegionCreator implements Parcelable.Creator {
  RegionCreator() {
  }

  public final Object createFromParcel(Parcel parcel) {
    return new Region(parcel);
  }

  public final Object[] newArray(int size) {
    return new Region[size];
  }
}
