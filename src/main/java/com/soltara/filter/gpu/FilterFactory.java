/*
 * Builds GPUImage filters whose extra inputs come from app assets, single colours or a given
 * Bitmap. Each factory starts from a plain GPUImageFilter, which passes the image through, and
 * returns it when building fails, after printing the stack trace; createPointFilterFromAsset
 * instead returns null on failure. Classes passed in are created with newInstance, so they need an
 * accessible no-argument constructor, or the fallback is returned. Two-input filters get their
 * extra texture through setBitmap, dual filters also through setSecondBitmap, and DatFilter or
 * ScaledFilter read their data from an asset stream.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import media.DatFilter;
import media.DualImageFilter;
import media.PointFilter;
import media.RadialFilter;
import media.ScaledFilter;

public class FilterFactory {

    /**
     * Tạo filter với ảnh từ asset
     */
    public static GPUImageFilter createFilterWithAssetImage(Context context, String assetPath, Class<? extends GPUImageTwoInputFilter> filterClass) {
        // Returned when the class cannot be instantiated, the asset cannot be opened or decoding
        // yields null, so a bad path quietly becomes a pass-through filter.
        GPUImageFilter filter = new GPUImageFilter();
        try {
            GPUImageTwoInputFilter imageFilter = filterClass.newInstance();
            Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open(assetPath));
            if (bitmap == null) return filter;
            imageFilter.setBitmap(bitmap);
            return imageFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo Filter với 2 ảnh nguồn (bitmap + secondBitmap)
     * Dùng chung cho mọi DualImageFilter.
     */
    public static GPUImageFilter createTwoImageFilter(Context context, String assetPath1, String assetPath2, Class<? extends DualImageFilter> filterClass) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            DualImageFilter dualFilter = filterClass.newInstance();

            // Unlike the single-image factories, a null decode result is handed to the filter
            // instead of triggering the fallback.
            Bitmap bitmap1 = BitmapFactory.decodeStream(context.getResources().getAssets().open(assetPath1));
            Bitmap bitmap2 = BitmapFactory.decodeStream(context.getResources().getAssets().open(assetPath2));

            dualFilter.setBitmap(bitmap1);
            dualFilter.setSecondBitmap(bitmap2);

            // Assigned only after both bitmaps are set, so an exception from either asset leaves
            // the pass-through filter.
            filter = dualFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo Filter từ stream (asset)
     */
    public static GPUImageFilter createDatFromAsset(Context context, String assetFilterFile) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            final DatFilter df = new DatFilter();
            InputStream inputStream = context.getResources().getAssets().open(assetFilterFile);
            // loadFromStream runs before setFormat; only IOException is caught here, so any other
            // exception from DatFilter reaches the caller.
            df.loadFromStream(inputStream);
            df.setFormat("dat");
            filter = df;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo Filter dạng PointFilter hoặc RadialFilter với ảnh từ asset
     */
    public static GPUImageFilter createPointFilterFromAsset(
            Context context,
            String assetPath,
            PointF pointCenter,
            float radius,
            float falloff,
            Class<? extends GPUImageTwoInputFilter> filterClass) {
        Bitmap bitmap = null;

        try {
            // If the asset cannot be opened, bitmap stays null and the filter below is still built
            // and given null.
            bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open(assetPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Compared by identity against the two known classes, so a subclass of PointFilter or
            // RadialFilter takes the pass-through branch; both are built with the centre, radius
            // and falloff constructor instead of newInstance.
            if (filterClass == PointFilter.class) {
                PointFilter filter = new PointFilter(pointCenter, radius, falloff);
                filter.setBitmap(bitmap);
                return filter;
            } else if (filterClass == RadialFilter.class) {
                RadialFilter filter = new RadialFilter(pointCenter, radius, falloff);
                filter.setBitmap(bitmap);
                return filter;
            } else {
                // Nếu filterClass không phải 1 trong 2 class đã biết → trả filter mặc định
                return new GPUImageFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only reached if a constructor or setBitmap throws.
        return null;
    }

    /**
     * Khởi tạo ImageFilter thường
     */
    public static GPUImageFilter createFilter(Context context,
                                      Class<? extends GPUImageTwoInputFilter> filterClass) {

        GPUImageFilter filter = new GPUImageFilter();
        try {
            // Returns the new instance with no second texture attached.
            GPUImageTwoInputFilter imageFilter = filterClass.newInstance();
            return imageFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filter;
    }

    /**
     * Tạo ImageFilter từ ảnh asset
     */
    public static GPUImageFilter createFilterWithAsset(Context context,
                                               Class<? extends GPUImageTwoInputFilter> filterClass,
                                               String assetPath) {
        // Same steps as createFilterWithAssetImage with the class and path arguments swapped.
        GPUImageFilter filter = new GPUImageFilter();
        try {
            GPUImageTwoInputFilter imageFilter = filterClass.newInstance();
            Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open(assetPath));
            if (bitmap == null) return filter;
            imageFilter.setBitmap(bitmap);
            return imageFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo DatFilter từ asset
     */
    public static GPUImageFilter createTextureFromAsset(Context context, String assetFilterFile) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            final DatFilter df = new DatFilter();
            InputStream inputStream = context.getResources().getAssets().open(assetFilterFile);
            // Passes the stream to setStream rather than loadFromStream and sets no format, unlike
            // createDatFromAsset; the same IOException-only catch applies.
            df.setStream(inputStream);
            filter = df;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo DatFilter theo class từ asset
     */
    public static GPUImageFilter createTextureOfClassFromAsset(Context context, String assetFilterFile, Class<? extends DatFilter> filterClass) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            // Catches every Exception, including instantiation failures, so unlike
            // createTextureFromAsset no exception reaches the caller.
            DatFilter df = filterClass.newInstance();
            InputStream inputStream = context.getResources().getAssets().open(assetFilterFile);
            df.setStream(inputStream);
            filter = df;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo filter dạng 1 pixel màu đơn
     */
    public static GPUImageFilter createFilterFromColor(Context context, int color, Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            GPUImageTwoInputFilter imageFilter = filterClass.newInstance();
            // A 1x1 texture holding only the colour; ARGB_4444 stores each channel in 4 bits, so
            // the colour is reduced to 16 levels per channel.
            Bitmap bitmap = Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_4444);
            imageFilter.setBitmap(bitmap);
            filter = imageFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo filter màu đơn với giá trị value
     */
    public static GPUImageFilter createFilterFromColorWithValue(Context context, int color, float value, Class<? extends GPUImageMixBlendFilter> filterClass) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            GPUImageMixBlendFilter imageFilter = filterClass.newInstance();
            Bitmap bitmap = Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_4444);
            imageFilter.setBitmap(bitmap);
            // The value goes to setMix unchanged, with no range check here.
            imageFilter.setMix(value);
            filter = imageFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo ImageFilter từ bitmap
     */
    public static GPUImageFilter createFilterFromBitmap(
            Context context,
            Bitmap bitmap,
            Class<? extends GPUImageTwoInputFilter> filterClass
    ) {

        GPUImageFilter filter = new GPUImageFilter();
        try {
            GPUImageTwoInputFilter imageFilter = filterClass.newInstance();
            // The given bitmap is attached without a null or recycled check.
            imageFilter.setBitmap(bitmap);
            filter = imageFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo filter 2 màu đơn (primary + secondary)
     */
    public static GPUImageFilter createTwoColorFilter(Context context, int primaryColor, int secondaryColor, Class<? extends DualImageFilter> filterClass) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            DualImageFilter dualFilter = filterClass.newInstance();

            // Both colours become 1x1 ARGB_4444 textures, the first as the primary and the second
            // as the secondary input.
            dualFilter.setBitmap(Bitmap.createBitmap(new int[]{primaryColor}, 1, 1, Bitmap.Config.ARGB_4444));
            dualFilter.setSecondBitmap(Bitmap.createBitmap(new int[]{secondaryColor}, 1, 1, Bitmap.Config.ARGB_4444));

            filter = dualFilter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo ScaledFilter từ asset với giá trị scale
     */
    public static GPUImageFilter createScaledTextureFromAsset(Context context, String assetFilterFile, float scale) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            final ScaledFilter df = new ScaledFilter();
            InputStream inputStream = context.getResources().getAssets().open(assetFilterFile);
            // The stream is loaded before the scale is set; as in createDatFromAsset, only
            // IOException is caught.
            df.loadFromStream(inputStream);
            df.setScale(scale);
            filter = df;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tạo ScaledFilter theo class từ asset với giá trị scale
     */
    public static GPUImageFilter createScaledTextureOfClass(Context context, String assetFilterFile, float scale, Class<? extends ScaledFilter> filterClass) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            // Class-based form of createScaledTextureFromAsset that also catches instantiation
            // failures and every other Exception, returning the pass-through filter.
            ScaledFilter df = filterClass.newInstance();
            InputStream inputStream = context.getResources().getAssets().open(assetFilterFile);
            df.loadFromStream(inputStream);
            df.setScale(scale);
            filter = df;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }
}
