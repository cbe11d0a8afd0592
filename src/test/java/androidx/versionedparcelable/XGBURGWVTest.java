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

/** The first commit's copy of AndroidX ParcelUtils, on versionedparcelable. */
@RunWith(RobolectricTestRunner.class)
public class XGBURGWVTest {
    @Test
    public void versionedObjectsSurviveStreamsAndParceledBundles() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XGBURGWV.lsMnbA(new Size(7), out);
        Size read = XGBURGWV.lsMnbA(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(7, read.width);

        Bundle bundle = new Bundle();
        XGBURGWV.lsMnbA(bundle, "sizes", Arrays.asList(new Size(1), new Size(2)));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        List<Size> sizes = XGBURGWV.VTDGYE(restored, "sizes");
        assertEquals(2, sizes.get(1).width);
    }
}
