/*
 * Decodes image files and app resources into bitmaps sized for display, following the EXIF
 * orientation tag. Instance loads run in a fixed order. loadBitmap reads the EXIF rotation into a
 * field, and a size step writes the target width and height into fields. decodeSampledBitmap then
 * reads all three, decodes with a power-of-two sample, and scales and rotates through one matrix.
 * Most static file loaders read only the bounds, pick a sample with calculateInSampleSize against
 * a target swapped for sideways tags, decode, and rotate through a JniBitmapHolder; all but
 * decodeBitmap then pass the result to BitmapOperations. The remaining helpers save a JPEG, build
 * a bitmap from raw pixels, and load, fit or release bitmaps.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.Toast;

import com.mivitro.core.bmp.JniBitmapHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The fields carry state from the size step to the decode step of one load, so one instance should
 * not run two loads at once. The static methods use none of this state.
 */
public class BitmapLoader {

    /**
     * Holds the sampled, unscaled decode from the latest decodeSampledBitmap call. The returned
     * bitmap is built from it by createBitmap with the scale and rotate matrix.
     */
    private Bitmap decodedBitmap;
    /**
     * Target size is written by computeFitSize or computeMaxSize and read by decodeSampledBitmap
     * straight after.
     */
    private int targetWidth;
     private int targetHeight;
     /**
      * Used only to show the toast when a file cannot be opened.
      */
     private Context context;
     /**
      * Holds 0, 90, 180 or 270 degrees from readExifRotation. loadBitmap must set it before
      * decodeSampledBitmap, which applies it with postRotate.
      */
     float rotation;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Fits by the image's own shape: images narrower than tall fill phoneWidth, all others fill
     * phoneHeight, and the other side follows the aspect ratio. On 1080x1920, a 3000x4000 image
     * (ratio 0.75) gives 1080x1440, while a 4000x3000 image (ratio 1.33) gives 2560x1920, wider
     * than the screen.
     */
    private void computeFitSize(String path, int phoneWidth, int phoneHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so learning the dimensions allocates no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float bitmapWidthHeightRatio = ((float) options.outWidth / (float) options.outHeight);
        // The threshold is the fixed value 1, so the branch depends only on whether the image is
        // wider than tall, not on the screen's proportions.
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


        // The casts truncate, so 1439.9 becomes 1439.
        targetWidth = (int) resultWidth;
        targetHeight = (int) resultHeight;

    }

    /**
     * Picks the power-of-two sample from the width alone. One matrix then scales the decode to
     * exactly width x height and applies the rotation field. Returns null when the file cannot be
     * opened or the decoder yields no bitmap.
     */
    private Bitmap decodeSampledBitmap(String path,
                                       int width, int height) {

        // Two streams are opened on the same path, one for the bounds pass and one for the pixel
        // pass, and both close when the try exits.
        try (FileInputStream boundsStream = new FileInputStream(path);
             FileInputStream pixelStream = new FileInputStream(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            int inSampleSize = 1;

            // Halves while half the width still exceeds the target, so the sampled width never
            // drops below it. For 3000x4000 with target width 1080, 1500 > 1080 gives 1500x2000
            // and sample 2; 750 is not above 1080, so the loop stops.
            while (originalWidth / 2 > width) {
                originalWidth /= 2;
                originalHeight /= 2;
                inSampleSize *= 2;
            }

            // Factors run from the sampled size computed by the loop to the target, for example
            // 1080/1500 = 0.72 and 1440/2000 = 0.72. Each axis has its own factor, so the output
            // lands on both target sides.
            float desiredScaleWidth = (float) width / originalWidth;
            float desiredScaleHeight = (float) height / originalHeight;
            // The pixel pass reuses the same options for a full decode at the chosen sample, with
            // no density scaling, into 32-bit ARGB.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;


            // A second stream because the bounds pass has already read the first one.
            decodedBitmap = BitmapFactory.decodeStream(pixelStream, null, options);

            // A decoder failure returns null here without a toast, unlike a file that cannot be
            // opened.
            if (decodedBitmap == null) {
                return null;
            }


            // Scale comes before rotation, so the factors apply to the unrotated axes.
            // createBitmap sizes its output from the transformed bounds, so a 90 or 270 turn swaps
            // the sides; 1080x1440 becomes 1440x1080.
            Matrix matrix = new Matrix();
            matrix.postScale(desiredScaleWidth, desiredScaleHeight);
            matrix.postRotate(rotation);

            return Bitmap.createBitmap(decodedBitmap, 0, 0,
                    decodedBitmap.getWidth(),
                    decodedBitmap.getHeight(), matrix, true);
        }catch (IOException e){
            // A file that cannot be opened ends here; it shows a toast and returns null.
            Toast.makeText(context, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();

            return null;
        }
    }


    /**
     * Makes the longer side equal to maxSize. The rotation must be read and the size computed
     * before decoding, because decodeSampledBitmap reads both from fields. The size is worked out
     * on the stored, unrotated dimensions, so a sideways image comes out with its sides swapped.
     */
    public Bitmap loadBitmap(final String imagePath, final int maxSize) {
        rotation = readExifRotation(imagePath);
        computeMaxSize(imagePath, maxSize);
        return decodeSampledBitmap(imagePath, targetWidth, targetHeight);
    }

    /**
     * Runs in the same order as the other overload, but fits to the screen through computeFitSize.
     */
    public Bitmap loadBitmap(final String imagePath, final int phoneWidth,
                             final int phoneHeight) {

        rotation = readExifRotation(imagePath);
        computeFitSize(imagePath, phoneWidth, phoneHeight);
        return decodeSampledBitmap(imagePath, targetWidth, targetHeight);
    }

    /**
     * Makes the longer side equal to maxSize. With 1024, 4000x3000 gives 1024x768 and 3000x4000
     * gives 768x1024. A square image (ratio exactly 1) takes the else branch and becomes maxSize x
     * maxSize.
     */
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
     * Maps only the three rotation tags to degrees. Flip tags, a missing tag and an unreadable
     * file all give 0.
     */
    private float readExifRotation(String path) {

        int orientation = ExifInterface.ORIENTATION_NORMAL;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            // A missing tag defaults to normal orientation, which returns 0 below.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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


    /**
     * Decodes a file to about width x height in its displayed orientation, with the turn done by
     * JniBitmapHolder. Any exception prints and returns null.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Lire uniquement les dimensions du bitmap
            options.inJustDecodeBounds = true;

            // Decode les dimensions de l'image
            BitmapFactory.decodeFile(path, options);

            // Extrait l'exif
            ExifInterface exifInterface = new ExifInterface(path);
            // Identifie l'orientation de l'image
            String orientationString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation;
            if (orientationString != null) {
                try {
                    // The tag is read as a string, and a non-numeric value becomes 0.
                    orientation = Integer.parseInt(orientationString);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            } else {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            // Définit les dimensions souhaitées
            int requiredWidth;
            int requiredHeight;

            // width and height describe the displayed image, but sampling compares against the
            // stored sides, so sideways images swap them. For a stored 4000x3000 image tagged
            // rotate-90 with 1080x1920 asked, the sampling targets become 1920x1080. Every tag
            // other than normal and 180, including flips and the fallback 0, takes the swapped
            // branch.
            if (orientation == ExifInterface.ORIENTATION_NORMAL ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                requiredWidth = width;
                requiredHeight = height;
            } else {
                requiredHeight = width;
                requiredWidth = height;
            }

            // Définit la taille finale
            int sampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);
            // Keeps the decoder's sample at 1 or more.
            if (sampleSize < 1)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false; // Decode le Bitmap correctement
            Bitmap originalBitmap = BitmapFactory.decodeFile(path, options);

            // Charger l'image et crée un holder
            JniBitmapHolder bitmapHolder = new JniBitmapHolder(originalBitmap);


            // Flip tags and 0 match no case, so those images come back unturned.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapHolder.rotateBitmapCw90();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapHolder.rotateBitmap180();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapHolder.rotateBitmapCcw90();
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
            }
            return bitmapHolder.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the file sampled for minSide x orientedSide in its displayed orientation and turns it.
     * BitmapOperations.composeBitmaps then merges it with markBitmap using the three sizes.
     * Returns a holder over the composed bitmap, or null after any exception.
     */
    public static JniBitmapHolder loadBlurredFrame(Context context, String path, Bitmap markBitmap, int minSide, int orientedSide, int globalSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            String orientationString = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation;
            if (orientationString != null) {
                try {
                    orientation = Integer.parseInt(orientationString);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            } else {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            int imageWidth;
            int imageHeight;

            // Uses the same swap as decodeBitmap: minSide is the target width for upright and 180
            // images and the target height otherwise.
            if (orientation == ExifInterface.ORIENTATION_NORMAL ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                imageWidth = minSide;
                imageHeight = orientedSide;
            } else {
                imageWidth = orientedSide;
                imageHeight = minSide;
            }

            int sampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            if (sampleSize < 1)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Bitmap originalBitmap = BitmapFactory.decodeFile(path, options);
            JniBitmapHolder bitmapHolder = new JniBitmapHolder(originalBitmap);
            // Uses the same turn mapping as decodeBitmap; any other tag leaves the decode as it
            // is.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    // Nothing to do
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapHolder.rotateBitmapCw90();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapHolder.rotateBitmap180();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapHolder.rotateBitmapCcw90();
                    break;
            }

            // Composition must run before the frees below, because it reads the holder's bitmap.
            Bitmap transformedBitmap = BitmapOperations.composeBitmaps(context, bitmapHolder.getBitmap(), markBitmap, minSide, orientedSide, globalSide);
            // The turned holder and a new holder over the decoded bitmap are both freed, leaving
            // only the returned holder for the caller.
            bitmapHolder.freeBitmap();
            new JniBitmapHolder(originalBitmap).freeBitmap();

            return new JniBitmapHolder(transformedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes a resource and resizes it with resizeToDimension. The result is taken before the
     * holder is freed, because it is computed from the holder's bitmap.
     */
    public static Bitmap loadFitWidth(Context context, int resId, int dimension) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        JniBitmapHolder holder = new JniBitmapHolder(bitmap);
        Bitmap result = BitmapOperations.resizeToDimension(holder.getBitmap(), dimension);
        holder.freeBitmap();
        return result;
    }

    /**
     * Like loadBlurredFrame, but it combines the oriented image with its own resized copy
     * instead of a separate mark.
     */
    public static JniBitmapHolder loadFrame(Context context, String path, int minSide, int orientedSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            ExifInterface imageExif = new ExifInterface(path);
            String orientationString = imageExif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation;
            if (orientationString != null) {
                try {
                    orientation = Integer.parseInt(orientationString);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            } else {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            int imageWidth;
            int imageHeight;

            if (orientation == ExifInterface.ORIENTATION_NORMAL ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                imageWidth = minSide;
                imageHeight = orientedSide;
            } else {
                imageWidth = orientedSide;
                imageHeight = minSide;
            }

            int sampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            if (sampleSize < 1)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Bitmap originalBitmap = BitmapFactory.decodeFile(path, options);
            JniBitmapHolder bitmapHolder = new JniBitmapHolder(originalBitmap);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    // Nothing to do
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapHolder.rotateBitmapCw90();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapHolder.rotateBitmap180();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapHolder.rotateBitmapCcw90();
                    break;
            }

            // Both calls read the holder's bitmap, so they must run before bitmapHolder.freeBitmap
            // below.
            Bitmap markedBitmap = BitmapOperations.resizeBitmap(bitmapHolder.getBitmap(), minSide, orientedSide);
            Bitmap finalBitmap = BitmapOperations.combineBitmaps(context, bitmapHolder.getBitmap(), markedBitmap, minSide, orientedSide);

            // Frees in order the resized copy, the turned holder, and a new holder over the
            // decoded bitmap; only the combined result goes back.
            new JniBitmapHolder(markedBitmap).freeBitmap();
            bitmapHolder.freeBitmap();
            new JniBitmapHolder(originalBitmap).freeBitmap();

            return new JniBitmapHolder(finalBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Like loadFrame but without combining. The caller gets only the resized
     * bitmap in a new holder.
     */
    public static JniBitmapHolder loadHolder(String path, int minSide, int orientedSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            ExifInterface imageExif = new ExifInterface(path);
            String orientationString = imageExif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation;
            if (orientationString != null) {
                try {
                    orientation = Integer.parseInt(orientationString);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            } else {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            int imageWidth;
            int imageHeight;

            if (orientation == ExifInterface.ORIENTATION_NORMAL ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                imageWidth = minSide;
                imageHeight = orientedSide;
            } else {
                imageWidth = orientedSide;
                imageHeight = minSide;
            }

            int sampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            if (sampleSize < 1)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Bitmap originalBitmap = BitmapFactory.decodeFile(path, options);
            JniBitmapHolder bitmapHolder = new JniBitmapHolder(originalBitmap);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    // Nothing to do
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapHolder.rotateBitmapCw90();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapHolder.rotateBitmap180();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapHolder.rotateBitmapCcw90();
                    break;
            }
            // The resize reads the holder's bitmap before the next line frees it.
            Bitmap markedBitmap = BitmapOperations.resizeBitmap(bitmapHolder.getBitmap(), minSide, orientedSide);
            bitmapHolder.freeBitmap();
            new JniBitmapHolder(originalBitmap).freeBitmap();
            return new JniBitmapHolder(markedBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as loadFitWidth but scales with scaleToDimension.
     */
    public static Bitmap loadFitHeight(Context context, int resId, int dimension) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        JniBitmapHolder holder = new JniBitmapHolder(bitmap);
        Bitmap result = BitmapOperations.scaleToDimension(holder.getBitmap(), dimension);
        holder.freeBitmap();
        return result;
    }

    /**
     * Resizes through BitmapOperations.resizeBitmap, then frees the holder that wraps the caller's
     * bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dimension, int orientedDimension) {
        JniBitmapHolder holder = new JniBitmapHolder(bitmap);
        Bitmap result = BitmapOperations.resizeBitmap(holder.getBitmap(), dimension, orientedDimension);
        holder.freeBitmap();
        return result;
    }

    /**
     * Follows the scaleBitmap pattern on a resource, with the same value for both sides.
     */
    public static Bitmap decodeResourceSquare(Context context, int resId, int dimension) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        JniBitmapHolder holder = new JniBitmapHolder(bitmap);
        Bitmap result = BitmapOperations.resizeBitmap(holder.getBitmap(), dimension, dimension);
        holder.freeBitmap();
        return result;
    }

    /**
     * The resource variant that uses BitmapOperations.transformBitmap with separate width and
     * height.
     */
    public static Bitmap loadScaled(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        JniBitmapHolder holder = new JniBitmapHolder(bitmap);
        Bitmap result = BitmapOperations.transformBitmap(holder.getBitmap(), width, height);
        holder.freeBitmap();
        return result;
    }

    /**
     * Calculer la taille du bitmap
     *
     * @param options   - Options (largeur/hauteur) de l'image
     * @param reqWidth  - Largeur demandée
     * @param reqHeight - Hauteur demandée
     * @return Taille de l'image
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Récupère les dimensions de l'image
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        // Stays 1 when the image already fits the request on both sides.
        int inSampleSize = 1;

        // Evalue la taille de l'image pour sélectionner la meilleur dimension
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            // Testing halves means the loop doubles only while both sampled sides stay at or above
            // the request, so the decode never falls below it. For 4000x3000 against 1000x1000,
            // 2000x1500 passes at sample 1, giving 2. Then 1000x750 fails at 2, so 2 is returned
            // and the decode is about 2000x1500.
            final int halfHeight = originalHeight / 2;
            final int halfWidth = originalWidth / 2;

            // Calcule le ratio avec la plus grande puissance de deux qui répond à la dimension requise
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        // A power of two, or 1 when no halving is needed.
        return inSampleSize;
    }

    /**
     * Decodes the whole file without sampling and turns it about its center by the EXIF angle. It
     * then resizes a copy to dimension x orientedDimension and combines the two with
     * BitmapOperations.combineBitmaps. Returns the combined bitmap, or null after any exception.
     */
    public static Bitmap decodeFileWithRotation(Context context, String path, int dimension, int orientedDimension) {
        Bitmap res =null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass fills options.outWidth and outHeight, which later serve as the
            // source size for the turn.
            BitmapFactory.decodeFile(path, options);
            // A full-resolution decode with default options, so memory grows with the file's pixel
            // count.
            Bitmap srcBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            Log.d("BitmapLoader",path);
            String orientationString = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag keeps normal orientation, and only a non-numeric tag becomes 0. Both
            // lead to angle 0.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (orientationString != null) {
                try {
                    orientation = Integer.parseInt(orientationString);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            }
            int angle = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    // Nothing to do
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
            }

            int w = srcBitmap.getWidth();
            int h = srcBitmap.getHeight();
            Matrix mtx = new Matrix();
            // Turns about the center. createBitmap fits the output to the turned bounds, so a
            // 90-degree turn of 4000x3000 yields 3000x4000.
            mtx.setRotate(angle, (float) w / 2, (float) h / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, options.outWidth,
                    options.outHeight, mtx, true);

            Bitmap markedBitmap = BitmapOperations.resizeBitmap(rotatedBitmap, dimension, orientedDimension);
            res = BitmapOperations.combineBitmaps(context, rotatedBitmap, markedBitmap, dimension, orientedDimension);

            // All three intermediate bitmaps are freed; only the combined result in res is
            // returned.
            new JniBitmapHolder(markedBitmap).freeBitmap();
            new JniBitmapHolder(rotatedBitmap).freeBitmap();
            new JniBitmapHolder(srcBitmap).freeBitmap();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Enregistre une Bitmap en JPEG dans le dossier donné
     *
     * @param filePath - Le dossier de destination
     * @param bitmap   - La Bitmap à enregistrer
     * @param quality  - Le numéro utilisé pour le nom du fichier
     * @return Le chemin du fichier, ou null en cas d'erreur
     */
    public static String saveJpeg(String filePath, Bitmap bitmap, int quality) {
        // The file name is the number zero-padded to four digits inside filePath, so 7 gives
        // 0007.jpg. FileOutputStream overwrites an existing file of that name.
        File file = new File(filePath, String.format("%04d", quality)+".jpg");

            try {
                FileOutputStream outputStream = new FileOutputStream(file);


                // JPEG quality is fixed at 100; the int parameter only forms the file name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                // The path is returned only after flush and close succeed. Any IOException on the
                // way ends in null.
                return file.getAbsolutePath();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Flips the rows top to bottom and swaps the red and blue channels of each pixel. pixels must
     * hold at least width*height values.
     */
    public static Bitmap createBitmapFromPixels(int[] pixels, int width, int height, boolean cameraPresent) {

        // Inverser le tableau de pixels et échanger le rouge et le bleu.
        int[] invertedPixels = new int[width * height];
        for (int h = 0; h < height; h++) {
            // Echanger le rouge et le bleu.
            int offset = h * width;
            // Row h lands at row height-h-1, so with height 480 row 0 goes to row 479.
            int flippedOffset = (height - h - 1) * width;
            for (int w = 0; w < width; w++) {
                int pixel = pixels[offset + w];
                // The low byte moves into the red slot and the red byte into the low slot, while
                // alpha and green stay put, so 0xFF112233 becomes 0xFF332211. The 0xFF mask on the
                // right shift drops the sign bits that an opaque, negative int carries.
                invertedPixels[flippedOffset + w] =
                        (pixel << 16 & 0x00FF0000) |
                                (pixel >> 16 & 0x000000FF) |
                                (pixel & 0xFF00FF00);
            }
        }

        return Bitmap.createBitmap(invertedPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /*
     * Static bitmap helpers: decoding from assets and resources (null when the image cannot be read)
     * and sizing.
     */

    public static Bitmap load(Resources res, String assetPath, BitmapFactory.Options options) {
        // try-with-resources closes the stream. A missing asset returns null, and decodeStream
        // also gives null for data it cannot decode.
        try (InputStream in = res.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap load(Resources res, String assetPath) {
        // Null options mean the decoder's defaults.
        return load(res, assetPath, null);
    }

    public static Bitmap loadResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Scales to the largest size that fits maxWidth x maxHeight with the aspect ratio kept, e.g.
     * 2000x1000 into 1080x1330 gives 1080x540.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller factor belongs to the axis that runs out of room first. For 1000x2000 into
        // 1080x1330, min(1.08, 0.665) gives 665x1330.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return resize(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // Each side is clamped to at least 1 because createScaledBitmap rejects zero, and a tiny
        // scale could otherwise round to 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so a second call has no further effect.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
