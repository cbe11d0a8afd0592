package app.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gaussian-like blur done in Java: the image is shrunk, box-blurred three times and scaled back,
 * so a radius of 25 costs about as much as a radius of 6.
 */
public class BlurUtils {
    private static final int SHRINK = 4;

    /**
     * Returns the bitmap blurred by radius (1 to 25 in the app's sliders). With keepSource the
     * given bitmap is left as it was; otherwise it may be recycled.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, boolean keepSource) {
        // A 1080x1920 source is blurred at 270x480, with at least 1 px each way.
        int w = Math.max(1, source.getWidth() / SHRINK);
        int h = Math.max(1, source.getHeight() / SHRINK);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        // A radius of 25 gives 6. Every radius below 8 gives 1, so all of them blur alike.
        int r = Math.max(1, radius / SHRINK);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each pass blurs the rows into buffer, then the columns back into pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
        if (!keepSource && result != source) {
            source.recycle();
        }
        // createScaledBitmap returns an immutable bitmap; callers draw on the result.
        return result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * One pass of a running-sum box blur along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int span = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Indices past either edge are clamped, so edge pixels repeat to fill the window.
                int p = in[index(line, Math.min(Math.max(i, 0), length - 1), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // The window sum of one channel is at most 255 x span, so it fits in an int.
                out[index(line, i, w, horizontal)] = (a / span) << 24 | (red / span) << 16 | (g / span) << 8 | (b / span);
                // When the window slides from i to i+1, pixel i+r+1 enters and pixel i-r leaves.
                int add = in[index(line, Math.min(i + r + 1, length - 1), w, horizontal)];
                int drop = in[index(line, Math.max(i - r, 0), w, horizontal)];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
                b += (add & 0xFF) - (drop & 0xFF);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
