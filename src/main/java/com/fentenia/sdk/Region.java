/*
 * Describes a beacon region by identifier, proximity UUID and optional major and minor numbers,
 * and carries it across Parcels. Equality and hashing use only UUID, major and minor, so regions
 * that differ only in identifier are equal and hash alike. A null major or minor stays null in
 * memory and is written as -1 in a Parcel.
 */
package com.fentenia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentenia.sdk.internal.e;

public class Region implements Parcelable {
  public static final Parcelable.Creator<Region> CREATOR = new RegionCreator();

  private final String identifier;
  private final String proximityUUID;
  private final Integer major;
  private final Integer minor;

  Region(Parcel stream) {
    // Reads must follow writeToParcel's order: identifier, UUID, major, minor.
    this.identifier = stream.readString();
    this.proximityUUID = stream.readString();
    // -1 in the parcel stands for a missing major/minor value
    Integer temp = stream.readInt();
    this.major = temp.intValue() == -1 ? null : temp;
    temp = stream.readInt();
    this.minor = temp.intValue() == -1 ? null : temp;
  }

  public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
    this.identifier = (String)e.b(identifier);
    // A null UUID skips normalization and stays null, and equals then matches it only to another
    // null UUID.
    this.proximityUUID = proximityUUID != null ? Utils.normalizeProximityUUID(proximityUUID) : proximityUUID;
    this.major = major;
    this.minor = minor;
  }

  public int describeContents() {
    return 0;
  }

  public final boolean equals(Object object) {
    if(this == object) {
      return true;
    } else if(object != null && this.getClass() == object.getClass()) {
      Region region = (Region)object;
      if(this.major != null) {
        if(!this.major.equals(region.major)) {
          return false;
        }
      } else if(region.major != null) {
        return false;
      }

      if(this.minor != null) {
        if(!this.minor.equals(region.minor)) {
          return false;
        }
      } else if(region.minor != null) {
        return false;
      }

      if(this.proximityUUID != null) {
        if(!this.proximityUUID.equals(region.proximityUUID)) {
          return false;
        }
      } else if(region.proximityUUID != null) {
        return false;
      }

      return true;
    } else {
      return false;
    }
  }

  public String getIdentifier() {
    return this.identifier;
  }

  public Integer getMajor() {
    return this.major;
  }

  public Integer getMinor() {
    return this.minor;
  }

  public String getProximityUUID() {
    return this.proximityUUID;
  }

  public final int hashCode() {
    int result = 0;
    // Combines the fields as ((uuid*31)+major)*31+minor with null counting as 0; a null UUID,
    // major 1 and minor 2 give (0+1)*31+2 = 33.
    int uuidHash = (this.proximityUUID != null?this.proximityUUID.hashCode():0) * 31;
    int hash = (this.major != null?this.major.hashCode():0) + uuidHash;
    hash = hash * 31;
    if(this.minor != null) {
      result = this.minor.hashCode();
    }

    return hash + result;
  }

  public final String toString() {
    return e.a(this).a("identifier", this.identifier).a("proximityUUID", this.proximityUUID).a("major", this.major).a("minor", this.minor).toString();
  }

  public void writeToParcel(Parcel stream, int flags) {
    stream.writeString(this.identifier);
    stream.writeString(this.proximityUUID);
    // A real value of -1 is written the same as null, so it reads back as null.
    stream.writeInt(this.major == null?-1:this.major.intValue());
    stream.writeInt(this.minor == null?-1:this.minor.intValue());
  }
}
