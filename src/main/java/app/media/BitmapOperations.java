package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap sizing and the slideshow's frame composition: a photo fitted whole into a frame of the
 * video's size, over a blurred background that fills the frame.
 */
public class BitmapOperations {
    /**
     * The blur of a photo's own copy behind it, the same default radius the frame loader uses.
     */
    private static final int SELF_BLUR_RADIUS = 25;

    /**
     * A width x height frame: background scaled to fill it and blurred with radius, then the photo
     * fitted whole and centred on top.
     */
    public static Bitmap composeBitmaps(Context context, Bitmap photo, Bitmap background, int width, int height, int radius) {
        Bitmap filled = resizeBitmap(background, width, height);
        // filled is a new bitmap, so the blur may recycle it while background stays intact.
        Bitmap frame = BlurUtils.blur(context, filled, radius, false);
        drawFitted(new Canvas(frame), photo, width, height);
        return frame;
    }

    /**
     * A width x height frame: the photo's resized copy blurred as the background, the photo fitted
     * whole and centred on top.
     */
    public static Bitmap combineBitmaps(Context context, Bitmap photo, Bitmap resized, int width, int height) {
        // The source is kept, so resized stays usable. The frame takes resized's size, so resized
        // should be width x height.
        Bitmap frame = BlurUtils.blur(context, resized, SELF_BLUR_RADIUS, true);
        drawFitted(new Canvas(frame), photo, width, height);
        return frame;
    }

    /**
     * Scales the bitmap to fill width x height and crops what overflows, keeping the centre.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The larger ratio covers the frame: 1000x500 into 1080x1920 scales by 3.84 to 3840x1920,
        // cropping 1380 px on each side.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        new Canvas(result).drawBitmap(bitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Scales the bitmap to the given width, keeping its proportions.
     */
    public static Bitmap resizeToDimension(Bitmap bitmap, int width) {
        // At least 1 px, so a very wide bitmap does not get zero height. 4000x1000 scaled to 1080
        // wide gives 270.
        int height = Math.max(1, Math.round(bitmap.getHeight() * width / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the bitmap to the given height, keeping its proportions.
     */
    public static Bitmap scaleToDimension(Bitmap bitmap, int height) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * height / (float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Stretches the bitmap to exactly width x height.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static void drawFitted(Canvas canvas, Bitmap photo, int width, int height) {
        // The smaller ratio fits the photo whole: 1000x500 into 1080x1920 scales by 1.08 to
        // 1080x540, leaving 690 px above and below.
        float scale = Math.min(width / (float) photo.getWidth(), height / (float) photo.getHeight());
        float w = photo.getWidth() * scale;
        float h = photo.getHeight() * scale;
        RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        canvas.drawBitmap(photo, new Rect(0, 0, photo.getWidth(), photo.getHeight()), dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
