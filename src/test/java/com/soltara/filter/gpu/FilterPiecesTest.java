/*
 * Builds GPU filter pieces without a GL context and checks how they are assembled. It covers
 * StrengthFilter's two-stage chain, FilterFactory's asset-backed filters, the thread on which
 * FilterTask delivers results, and how image sources load. It also checks how .dat and ACV curve
 * files parse into GPUImageToneCurveFilter control points. Private fields are read by reflection
 * through field(). The asynchronous checks poll up to 100 times, sleeping 50 ms and idling the
 * main looper between checks.
 */
package com.soltara.filter.gpu;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import media.DatFilter;
import media.ScaledFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GPU filter pieces' chains and curve files. GL does not run here: a render hands the picture
 * back unrendered.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterPiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a private field from the class that declares it. getDeclaredField does not search
     * superclasses, so owner must be the declaring class, or NoSuchFieldException is thrown.
     */
    private static Object field(Object object, Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void namedFilterRunsAtItsStrengthAndTheResultComesBackOnTheMainThread() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        StrengthFilter chain = new StrengthFilter(FilterTools.createFilter(app, FilterType.SEPIA), photo);
        // Strength 0.4 gives the dissolve a mix of 1 − 0.4 = 0.6, so the second stage pulls the
        // result back toward the unfiltered photo by the remainder.
        chain.setIntensity(0.4f);
        assertTrue(chain.getFilters().get(0) instanceof GPUImageSepiaToneFilter);
        GPUImageDissolveBlendFilter dissolve = (GPUImageDissolveBlendFilter) chain.getFilters().get(1);
        // The dissolve's second input is the same photo instance, not a copy of it.
        assertSame(photo, dissolve.getBitmap());
        assertEquals(0.6f, (float) field(dissolve, GPUImageMixBlendFilter.class, "mix"), 1e-6f);

        GPUImageFilter screen = FilterFactory.createFilterWithAssetImage(app, "flares/flares_1/glow.png", GPUImageScreenBlendFilter.class);
        assertTrue(((GPUImageTwoInputFilter) screen).getBitmap() != null && screen instanceof GPUImageScreenBlendFilter);
        // none.dat must load as plain GPUImageFilter; the exact class is compared, so a subclass
        // fails.
        assertEquals(GPUImageFilter.class, FilterFactory.createDatFromAsset(app, "filters/none.dat").getClass());

        GpuFilter item = new GpuFilter();
        item.setFilterType(FilterType.SEPIA);
        AtomicReference<Thread> deliveredOn = new AtomicReference<>();
        FilterTask.runFilter(app, photo, item, null, null, bitmap -> deliveredOn.set(Thread.currentThread()));
        // Waits until the callback has run, then checks that it ran on the main thread.
        for (int i = 0; i < 100 && deliveredOn.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertSame(Looper.getMainLooper().getThread(), deliveredOn.get());
    }

    @Test
    public void itemsLoadTheirPictureAndHandBackOneResultOnTheMainThread() throws Exception {
        BaseImageSource drawn = new BaseImageSource() { };
        drawn.setContext(app);
        drawn.setSourceType(BaseImageSource.SourceKind.RES);
        drawn.setResId(R.drawable.bg1);
        assertNotNull(drawn.loadBitmap());

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        GpuFilter item = new GpuFilter();
        item.setContext(app);
        item.setSourceBitmap(photo);
        item.setFilterType(FilterType.SEPIA);
        List<Bitmap> filtered = new CopyOnWriteArrayList<>();
        // Each delivery is appended to the list, so the later size check of 1 also fails if the
        // result is delivered twice.
        item.applyFilterAsync(filtered::add);
        // A pass that fails (the item is no filter) hands back the photo, on the main thread too.
        AtomicReference<Thread> failedOn = new AtomicReference<>();
        // ImageSource is not a filter, so this pass fails and is expected to hand the photo back.
        FilterTask.runFilter(app, photo, new ImageSource(), null, null, bitmap -> failedOn.set(Thread.currentThread()));
        // Keeps polling until both the filtered result and the failure callback have arrived.
        for (int i = 0; i < 100 && (filtered.isEmpty() || failedOn.get() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, filtered.size());
        assertNotNull(filtered.get(0));
        assertSame(Looper.getMainLooper().getThread(), failedOn.get());
    }

    @Test
    public void curveFilesParseToTheirPoints() throws Exception {
        // The 768 bytes are three 256-entry tables: red falls as 255−i, green rises as i, and blue
        // stays flat at 200.
        byte[] dat = new byte[768];
        for (int i = 0; i < 256; i++) {
            dat[i] = (byte) (255 - i);
            dat[256 + i] = (byte) i;
            dat[512 + i] = (byte) 200;
        }
        DatFilter datCurve = new DatFilter();
        datCurve.loadFromStream(new ByteArrayInputStream(dat));
        PointF[] red = (PointF[]) field(datCurve, GPUImageToneCurveFilter.class, "redControlPoints");
        PointF[] blue = (PointF[]) field(datCurve, GPUImageToneCurveFilter.class, "blueControlPoints");
        assertEquals(256, red.length);
        // Entry 10 of the red table maps x = 10/255 to y = (255−10)/255 = 245/255.
        assertEquals(new PointF(10 / 255f, 245 / 255f), red[10]);
        assertEquals(new PointF(1f, 0f), red[255]);
        assertEquals(200 / 255f, blue[3].y, 0f);

        // ACV: version, 4 curves; composite (0,0) (128->200) (255,255), the others straight.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream acv = new DataOutputStream(bytes);
        // DataOutputStream writes big-endian shorts: version 1, a curve count of 4, then 3 points
        // for the composite curve. Each point is written output first, so {200, 128} means output
        // 200 at input 128.
        acv.writeShort(1);
        acv.writeShort(4);
        acv.writeShort(3);
        for (int[] point : new int[][]{{0, 0}, {200, 128}, {255, 255}}) {
            acv.writeShort(point[0]);
            acv.writeShort(point[1]);
        }
        // The other three curves are straight lines from (0,0) to (255,255).
        for (int c = 0; c < 3; c++) {
            acv.writeShort(2);
            acv.writeShort(0);
            acv.writeShort(0);
            acv.writeShort(255);
            acv.writeShort(255);
        }
        ScaledFilter halfCurve = new ScaledFilter();
        halfCurve.loadFromStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Scale 0.5 moves each point halfway from identity: y = 128 + (200 − 128) × 0.5 = 164,
        // while x stays at 128. This gives the expected 128/255 and 164/255.
        halfCurve.setScale(0.5f);
        PointF[] composite = (PointF[]) field(halfCurve, GPUImageToneCurveFilter.class, "rgbCompositeControlPoints");
        assertEquals(128 / 255f, composite[1].x, 1e-6f);
        assertEquals(164 / 255f, composite[1].y, 1e-6f);
    }
}
