package com.soltara.filter.gpu;

import android.graphics.Bitmap;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Runs a Filter once over a Bitmap on the GPU, and frees the bitmaps held by ImageFilters.
 */
public class BitmapFilterHelper {

    /**
     * Recycles the bitmap of one ImageFilter or those of a FilterGroup's direct children; nested
     * groups are not walked. In a group it stops at the first ImageFilter whose bitmap is null or
     * already recycled, so later children keep theirs.
     */
    public static void recycleBitmaps(GPUImageFilter filter) {
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter filter2 : ((GPUImageFilterGroup) filter).getFilters()) {
                if (filter2 instanceof GPUImageTwoInputFilter) {
                    Bitmap bitmap = ((GPUImageTwoInputFilter) filter2).getBitmap();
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
     * Returns the input unchanged when filter is null or bitmap is null or recycled. When z5 is
     * true, the filter is released on every path past GpuRenderer construction, so it must not be
     * reused after that.
     */
    public static Bitmap applyFilterWithRelease(Bitmap bitmap, GPUImageFilter filter, boolean z5) {
        if (filter != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                GPUImageRenderer gpuRenderer = null;
                boolean setupFailedWithException = false;
                setup:
                {
                    try {
                        // The group and each of its children get the same rotation arguments that
                        // the renderer gets below.
                        initFilter(filter);
                        if (filter instanceof GPUImageFilterGroup) {
                            final List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
                            final int size = filters.size();

                            for (int k = 0; k < size; k++) {
                                initFilter(filters.get(k));
                            }
                        }

                        gpuRenderer = new GPUImageRenderer(filter);
                        PixelBuffer textureRenderer;
                        Bitmap bitmap2;
                        try {
                            gpuRenderer.setImageBitmap(bitmap, false);
                            gpuRenderer.setRotation(Rotation.NORMAL, false, true);
                            textureRenderer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
                            bitmap2 = null;
                        } catch (Exception ex) {
                            setupFailedWithException = true;
                            break setup;
                        } catch (Throwable th3) {
                            break setup;
                        }

                        try {
                            textureRenderer.setRenderer(gpuRenderer);
                            bitmap2 = textureRenderer.getBitmap();
                            gpuRenderer.deleteImage();
                            textureRenderer.destroy();
                            if (z5) {
                                filter.destroy();
                            }

                            return bitmap2;
                        } catch (Exception ex2) {
                            if (z5) {
                                filter.destroy();
                            }

                            gpuRenderer.deleteImage();
                            textureRenderer.destroy();
                            if (bitmap2 != null) {
                                return bitmap2;
                            }

                            return bitmap;
                        } catch (Throwable th2) {
                            if (z5) {
                                filter.destroy();
                            }

                            gpuRenderer.deleteImage();
                            textureRenderer.destroy();
                            if (bitmap2 == null) {
                                return bitmap;
                            }

                            return bitmap2;
                        }
                    } catch (Throwable th) {
                        return null;
                    }
                }

                // Chuẩn bị renderer lỗi: giải phóng, trả ảnh gốc nếu là Exception, ngược lại trả null
                try {
                    if (z5) {
                        filter.destroy();
                    }
                } catch (Throwable th) {
                    // If releasing the filter throws, the original bitmap is returned and the
                    // renderer is not released.
                    return bitmap;
                }

                try {
                    // gpuRenderer is never null here, because setup only breaks after it has been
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
        final boolean b = filter != null && original != null && !original.isRecycled();
        if (b) {
            // Always passes true, so the filter is released after this call.
            return applyFilterWithRelease(original, filter, true);
        }

        return original;
    }

    /**
     * Filters that are not ImageFilter instances, null included, are left unchanged.
     */
    public static void initFilter(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setRotation(Rotation.NORMAL, false, true);
        }

    }
}
