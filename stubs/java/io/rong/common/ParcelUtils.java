/*
 * Stand-in for the Rong IM SDK's parcel helper (io.rong.common.ParcelUtils): writes a string
 * with a presence flag, so null survives the round trip, and reads it back in the same order.
 */
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeString(value);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }
}
