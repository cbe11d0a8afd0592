package media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * GPUImage's tone curve, read from a DAT curve file as well as from an ACV one.
 */
public class DatFilter extends GPUImageToneCurveFilter {
    private String format = "acv";

    /**
     * A DAT curve file: 256 output levels (one unsigned byte each, 0-255) for the inputs 0-255 of
     * red, then of green, then of blue.
     */
    public void loadFromStream(InputStream input) throws IOException {
        // Exactly 768 bytes are read; a shorter file throws EOFException before any curve is set,
        // and bytes past 768 are ignored.
        PointF[][] curves = new PointF[3][256];
        // Closing the wrapper closes the given stream too.
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(input))) {
            for (PointF[] curve : curves) {
                for (int i = 0; i < curve.length; i++) {
                    // Each input level gets its own point; e.g. a stored 128 becomes (i/255,
                    // 0.502).
                    curve[i] = new PointF(i / 255f, data.readUnsignedByte() / 255f);
                }
            }
        }
        setRedControlPoints(curves[0]);
        setGreenControlPoints(curves[1]);
        setBlueControlPoints(curves[2]);
    }

    /**
     * The kind of curve file the filter was read from: "acv" or "dat".
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * An ACV (Photoshop curves) file, read by GPUImage.
     */
    public void setStream(InputStream input) {
        setFromCurveFileInputStream(input);
    }
}
