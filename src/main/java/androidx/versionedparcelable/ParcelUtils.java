/*
 * Stores VersionedParcelable objects in Bundles and streams by wrapping each one in a ParcelImpl.
 * The put methods add a two-level layout: the wrapped value, or a list of wrapped values, goes
 * into a fresh inner Bundle under a fixed key, and that inner Bundle is stored under the caller's
 * key. The get methods undo this, setting this class's loader on the inner Bundle before reading
 * it, and return null instead of throwing on any RuntimeException. The stream methods write or
 * read a single object through a VersionedParcelStream that is opened in one direction only.
 */
package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
* Utilities to manage {@link VersionedParcelable} type.
*/
public class ParcelUtils {

    /**
     * Single key used inside every inner Bundle; the put and get methods must agree on it or reads
     * find nothing.
     */
    private static final String INNER_BUNDLE_KEY = "a";

    private ParcelUtils() {}

    @Nullable
    public static <T extends VersionedParcelable> List<T> getVersionedParcelableList(Bundle bundle, String key) {
        List<T> list = new ArrayList<>();
        try {
            Bundle innerBundle = bundle.getParcelable(key);
            // The class loader is set before any entry is read, so the ParcelImpl entries in the
            // inner Bundle can be resolved when it is unparcelled.
            innerBundle.setClassLoader(ParcelUtils.class.getClassLoader());
            ArrayList<Parcelable> parcelables = innerBundle.getParcelableArrayList(INNER_BUNDLE_KEY);
            for (Parcelable parcelable : parcelables) {
                list.add(fromParcelable(parcelable));
            }
        } catch (RuntimeException e) {
            // Any failure gives null rather than a partial list, for example a missing key (null
            // inner Bundle), a missing list, or an entry that is not a ParcelImpl.
            return null;
        }
        return list;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static Parcelable toParcelable(VersionedParcelable versionedParcelable) {
        return new ParcelImpl(versionedParcelable);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static <T extends VersionedParcelable> T fromParcelable(Parcelable parcelable) {
        // Only ParcelImpl is accepted; null fails the instanceof test too, so it also ends in
        // IllegalArgumentException.
        if (parcelable instanceof ParcelImpl) {
            ParcelImpl pi = (ParcelImpl) parcelable;
            return pi.getVersionedParcel();
        } else {
            throw new IllegalArgumentException("Invalid parcel");
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static void toOutputStream(VersionedParcelable versionedParcelable,
                              OutputStream outputStream) {
        // The input side is null because this stream is only written.
        VersionedParcelStream vps = new VersionedParcelStream(null, outputStream);
        vps.writeVersionedParcelable(versionedParcelable);
        vps.closeField();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static <T extends VersionedParcelable> T fromInputStream(InputStream inputStream) {
        VersionedParcelStream vps = new VersionedParcelStream(inputStream, null);
        // Unchecked cast, so a type mismatch only shows up where the caller uses the result.
        return (T) vps.readVersionedParcelable();
    }

    public static void putVersionedParcelable(@NonNull Bundle bundle, @NonNull String key, @Nullable VersionedParcelable value) {
        // A null value leaves the Bundle untouched, so an earlier value under the same key stays
        // readable.
        if(value == null){
            return;
        }
        Bundle b = new Bundle();
        b.putParcelable(INNER_BUNDLE_KEY, toParcelable(value));
        bundle.putParcelable(key, b);
    }

    @Nullable
    public static <T extends VersionedParcelable> T getVersionedParcelable(@NonNull Bundle bundle, @NonNull String key) {
        try {
            Bundle b = bundle.getParcelable(key);
            // A key that is absent gives null without reaching the catch.
            if (b == null) {
                return null;
            }
            b.setClassLoader(ParcelUtils.class.getClassLoader());
            Parcelable parcel = b.getParcelable(INNER_BUNDLE_KEY);
            // A null or non-ParcelImpl entry makes fromParcelable throw, which the catch turns
            // into null.
            return fromParcelable(parcel);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void putVersionedParcelableList(@NonNull Bundle bundle, @NonNull String key,
                              @NonNull List<? extends VersionedParcelable> value) {
        // An empty list still stores an inner Bundle holding an empty list, which
        // getVersionedParcelableList reads back as an empty list, not null.
        Bundle b = new Bundle();
        ArrayList<Parcelable> list = new ArrayList<>();
        for (VersionedParcelable v : value) {
            list.add(toParcelable(v));
        }
        b.putParcelableArrayList(INNER_BUNDLE_KEY, list);
        bundle.putParcelable(key, b);
    }
}
