// Stand-in for the fentenia beacon SDK's Beacon: a parcelable beacon sighting (UUID, major, minor). The stand-in never
// scans, so no Beacon is made except through the parcel creator (BeaconCreator).
package com.fentenia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Beacon implements Parcelable {
  public static final Parcelable.Creator<Beacon> CREATOR = new BeaconCreator();

  private final String proximityUUID;
  private final int major;
  private final int minor;

  Beacon(Parcel stream) {
    this.proximityUUID = stream.readString();
    this.major = stream.readInt();
    this.minor = stream.readInt();
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel stream, int flags) {
    stream.writeString(this.proximityUUID);
    stream.writeInt(this.major);
    stream.writeInt(this.minor);
  }
}
