package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes an image file downsampled to a target size, scaled and turned upright from its EXIF
 * orientation.
 */
public class BitmapLoader {

    private Bitmap decodedBitmap;
    private int targetWidth;
     private int targetHeight;
     private Context context;
     float rotation;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Sets the target size from the screen. Narrower-than-square images take the phone width; for
     * 1080 wide, a 3000x4000 image gives 1080x1440. Others take the phone height.
     */
    private void computeFitSize(String path, int phoneWidth, int phoneHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float bitmapWidthHeightRatio = ((float) options.outWidth / (float) options.outHeight);
        float resultViewHeightWidthRatio = 1;

        float resultWidth = 0;
        float resultHeight = 0;

        if (bitmapWidthHeightRatio < resultViewHeightWidthRatio) {
            resultWidth = phoneWidth;
            resultHeight = phoneWidth / bitmapWidthHeightRatio;
        } else {
            resultHeight = phoneHeight;
            resultWidth = phoneHeight * bitmapWidthHeightRatio;
        }


        targetWidth = (int) resultWidth;
        targetHeight = (int) resultHeight;

    }

    /**
     * Halves the sample size while more than twice the target width remains, then scales the
     * decoded bitmap exactly to width x height and rotates it by rotation. A 4000-wide image with
     * a 1080 target samples at 2 into 2000 before scaling.
     */
    private Bitmap decodeSampledBitmap(String path,
                                       int width, int height) {

        try (FileInputStream boundsStream = new FileInputStream(path);
             FileInputStream pixelStream = new FileInputStream(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            int inSampleSize = 1;

            while (originalWidth / 2 > width) {
                originalWidth /= 2;
                originalHeight /= 2;
                inSampleSize *= 2;
            }

            float desiredScaleWidth = (float) width / originalWidth;
            float desiredScaleHeight = (float) height / originalHeight;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;


            // A second stream because the bounds pass has already read the first one.
            decodedBitmap = BitmapFactory.decodeStream(pixelStream, null, options);

            if (decodedBitmap == null) {
                return null;
            }


            Matrix matrix = new Matrix();
            matrix.postScale(desiredScaleWidth, desiredScaleHeight);
            matrix.postRotate(rotation);

            Bitmap scaledBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0,
                    decodedBitmap.getWidth(),
                    decodedBitmap.getHeight(), matrix, true);

            return scaledBitmap;
        }catch (IOException e){
            // A file that cannot be opened ends here; it shows a toast and returns null.
            Toast.makeText(context, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();

            return null;
        }
    }


    /**
     * The longer side becomes maxSize and the aspect ratio is kept.
     */
    public Bitmap loadBitmap(final String imagePath, final int maxSize) {
        rotation = readExifRotation(imagePath);
        computeMaxSize(imagePath, maxSize);
        return decodeSampledBitmap(imagePath, targetWidth, targetHeight);
    }

    public Bitmap loadBitmap(final String imagePath, final int phoneWidth,
                             final int phoneHeight) {

        rotation = readExifRotation(imagePath);
        computeFitSize(imagePath, phoneWidth, phoneHeight);
        return decodeSampledBitmap(imagePath, targetWidth, targetHeight);
    }

    private void computeMaxSize(String path, int maxSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float bitmapWidthHeightRatio = ((float) options.outWidth / (float) options.outHeight);

        float resultWidth = 0;
        float resultHeight = 0;

        if (bitmapWidthHeightRatio > 1) {
            resultWidth = maxSize;
            resultHeight = resultWidth / bitmapWidthHeightRatio;
        } else {
            resultHeight = maxSize;
            resultWidth = resultHeight * bitmapWidthHeightRatio;
        }

        targetWidth = (int) resultWidth;
        targetHeight = (int) resultHeight;

    }

    /**
     * Maps EXIF orientation to degrees; mirrored orientations and read failures give 0.
     */
    private float readExifRotation(String path) {

        int orientation = 1;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1/*default value*/);
        } catch (IOException e) {
            e.printStackTrace();
            return 0.0f;
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0.0f;

    }
}
