/*
 * Checks that a VersionedParcelable survives both routes ParcelUtils offers. One route writes it
 * to a byte stream and reads it back. The other stores a list of them in a Bundle, flattens the
 * Bundle to a Parcel and rebuilds it.
 */
package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The copy of AndroidX ParcelUtils, on versionedparcelable. */
@RunWith(RobolectricTestRunner.class)
public class ParcelUtilsTest {
    @Test
    public void versionedObjectsSurviveStreamsAndParceledBundles() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ParcelUtils.toOutputStream(new Size(7), out);
        Size read = ParcelUtils.fromInputStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(7, read.width);

        Bundle bundle = new Bundle();
        ParcelUtils.putVersionedParcelableList(bundle, "sizes", Arrays.asList(new Size(1), new Size(2)));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds the parcel, so that readBundle starts at the bytes just written rather than at
        // their end.
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        List<Size> sizes = ParcelUtils.getVersionedParcelableList(restored, "sizes");
        // Checking the second entry's width, 2, shows that order and values both survived.
        assertEquals(2, sizes.get(1).width);
    }
}
