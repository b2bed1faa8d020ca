/*
 * Rebuilds Beacon objects from a Parcel and allocates Beacon arrays for Android's Parcelable
 * unmarshalling.
 */
package com.fentenia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconCreator implements Parcelable.Creator {
  BeaconCreator() {
  }

  public final Object createFromParcel(Parcel parcel) {
    return new Beacon(parcel);
  }

  public final Object[] newArray(int size) {
    return new Beacon[size];
  }
}
