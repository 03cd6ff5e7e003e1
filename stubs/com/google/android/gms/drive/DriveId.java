/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in: names a Drive file; it travels in an Intent as a Parcelable. */
public class DriveId implements Parcelable {
    final String resourceId;

    private DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** "DriveId:&lt;id&gt;", where the id is the name of the file in the Drive folder. */
    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded.substring("DriveId:".length()));
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(resourceId);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel parcel) {
            return new DriveId(parcel.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
