/*
 * Runs a GPUImage filter once over a Bitmap off screen and frees what the run leaves behind.
 * applyFilterWithRelease prepares the filter and a group's direct children with initFilter, binds
 * the filter to a GPUImageRenderer, draws into a PixelBuffer of the input's size and reads the
 * result back, then deletes the renderer's image and the buffer. applyFilter is the shorthand that
 * always releases the filter. recycleBitmaps separately frees the second-input bitmaps that
 * two-input filters hold.
 */
package com.soltara.filter.gpu;

import android.graphics.Bitmap;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class BitmapFilterHelper {

    /**
     * For a group, walks the direct children in order and recycles each two-input child's bitmap,
     * but returns at the first such child whose bitmap is null or already recycled, so later
     * children are not visited; a lone two-input filter has its one bitmap recycled; any other
     * filter is ignored.
     */
    public static void recycleBitmaps(GPUImageFilter filter) {
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter child : ((GPUImageFilterGroup) filter).getFilters()) {
                if (child instanceof GPUImageTwoInputFilter) {
                    Bitmap bitmap = ((GPUImageTwoInputFilter) child).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    } else {
                        return;
                    }
                }
            }
            return;
        }
        if (filter instanceof GPUImageTwoInputFilter) {
            Bitmap bitmap = ((GPUImageTwoInputFilter) filter).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                return;
            }
            return;
        }
    }

    /**
     * Returns the input unchanged when filter is null or bitmap is null or recycled. When releaseFilter is
     * true, the filter is released on every path past GpuRenderer construction, so it must not be
     * reused after that.
     */
    public static Bitmap applyFilterWithRelease(Bitmap bitmap, GPUImageFilter filter, boolean releaseFilter) {
        if (filter != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                GPUImageRenderer gpuRenderer = null;
                boolean setupFailedWithException = false;
                // The labelled block is left by break only when the renderer exists but uploading
                // the image, setting rotation or creating the PixelBuffer fails; every other path
                // inside returns directly.
                setup:
                {
                    try {
                        initFilter(filter);
                        // Only one level of grouping is prepared; children of nested groups are
                        // not passed to initFilter.
                        if (filter instanceof GPUImageFilterGroup) {
                            final List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
                            final int size = filters.size();

                            for (int k = 0; k < size; k++) {
                                initFilter(filters.get(k));
                            }
                        }

                        gpuRenderer = new GPUImageRenderer(filter);
                        PixelBuffer pixelBuffer;
                        Bitmap filtered;
                        try {
                            // false stops the renderer from recycling the input after upload, so
                            // the input stays usable for the fallback returns below.
                            gpuRenderer.setImageBitmap(bitmap, false);
                            gpuRenderer.setRotation(Rotation.NORMAL, false, true);
                            // The buffer matches the input, so a 1080x720 input yields a 1080x720
                            // result.
                            pixelBuffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
                            filtered = null;
                        } catch (Exception ex) {
                            setupFailedWithException = true;
                            break setup;
                        } catch (Throwable th3) {
                            break setup;
                        }

                        try {
                            pixelBuffer.setRenderer(gpuRenderer);
                            // Rendering happens here: getBitmap draws the renderer into the buffer
                            // and reads the pixels back into a new Bitmap.
                            filtered = pixelBuffer.getBitmap();
                            gpuRenderer.deleteImage();
                            pixelBuffer.destroy();
                            if (releaseFilter) {
                                filter.destroy();
                            }

                            return filtered;
                        } catch (Exception ex2) {
                            if (releaseFilter) {
                                filter.destroy();
                            }

                            gpuRenderer.deleteImage();
                            pixelBuffer.destroy();
                            // filtered is non-null here only when readback succeeded and a later
                            // cleanup call threw, so that result is still handed back.
                            if (filtered != null) {
                                return filtered;
                            }

                            return bitmap;
                        } catch (Throwable th2) {
                            if (releaseFilter) {
                                filter.destroy();
                            }

                            gpuRenderer.deleteImage();
                            pixelBuffer.destroy();
                            if (filtered == null) {
                                return bitmap;
                            }

                            return filtered;
                        }
                    } catch (Throwable th) {
                        return null;
                    }
                }

                // Chuẩn bị renderer lỗi: giải phóng, trả ảnh gốc nếu là Exception, ngược lại trả null
                try {
                    if (releaseFilter) {
                        filter.destroy();
                    }
                } catch (Throwable th) {
                    return bitmap;
                }

                try {
                    // gpuRenderer is non-null here because the block is only left after it was
                    // constructed.
                    gpuRenderer.deleteImage();
                    return setupFailedWithException ? bitmap : null;
                } catch (Throwable th) {
                    return null;
                }
            }
        }

        return bitmap;
    }

    public static Bitmap applyFilter(Bitmap original, GPUImageFilter filter) {
        // This always destroys the filter once rendering starts, so a filter kept for reuse must
        // go through applyFilterWithRelease with false.
        if (filter != null && original != null && !original.isRecycled()) {
            return applyFilterWithRelease(original, filter, true);
        }

        return original;
    }

    /**
     * Gives a two-input filter's second texture the same orientation the renderer gets in
     * applyFilterWithRelease (normal, vertically flipped); other filter types are left alone.
     */
    public static void initFilter(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setRotation(Rotation.NORMAL, false, true);
        }

    }
}
