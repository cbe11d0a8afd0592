package androidx.versionedparcelable;

/** A VersionedParcelable for ParcelUtilsTest; SizeParcelizer is what the annotation processor would write. */
public class Size implements VersionedParcelable {
    /**
     * SizeParcelizer writes and reads this as field id 1.
     */
    int width;

    Size(int width) {
        this.width = width;
    }
}
