/*
 * Reads and writes Size's width as field 1; a missing field reads as 0.
 */
package androidx.versionedparcelable;

public final class SizeParcelizer {
    public static Size read(VersionedParcel parcel) {
        return new Size(parcel.readInt(0, 1));
    }

    public static void write(Size size, VersionedParcel parcel) {
        parcel.writeInt(size.width, 1);
    }
}
