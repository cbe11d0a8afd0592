package media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * An ACV tone curve laid over the image at an opacity. Laying a curve's result over the image at
 * opacity s is the curve pulled toward the straight line: y' = x + s * (y - x), so each point is
 * moved so and the spline through them follows.
 */
public class ScaledFilter extends GPUImageToneCurveFilter {
    /**
     * The composite, red, green and blue curves as the file gives them.
     */
    private PointF[][] curves;
    private float scale = 1f;

    /**
     * An ACV (Photoshop curves) file: version, number of curves, then for each curve its number of
     * points and each point as output then input level (0-255), all 16-bit big-endian; the first
     * four curves are composite, red, green, blue.
     */
    public void loadFromStream(InputStream input) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(input))) {
            // The version is read and ignored.
            data.readShort();
            int count = data.readShort();
            // Fewer than four curves cannot fill composite, red, green and blue; any curves after
            // the fourth are left unread.
            if (count < 4) {
                throw new IOException("not an RGB curve file: " + count + " curves");
            }
            curves = new PointF[4][];
            for (int c = 0; c < curves.length; c++) {
                curves[c] = new PointF[data.readShort()];
                for (int i = 0; i < curves[c].length; i++) {
                    // Output comes first in the file, so it is read before the input it belongs
                    // to.
                    float output = data.readShort() / 255f;
                    curves[c][i] = new PointF(data.readShort() / 255f, output);
                }
            }
        }
        applyCurves();
    }

    /**
     * Opacity of the curve: 0 leaves the image as it is, 1 is the full curve.
     */
    public void setScale(float scale) {
        this.scale = scale;
        applyCurves();
    }

    private void applyCurves() {
        // Before a file is loaded there is nothing to scale, and setScale only stores the value.
        if (curves != null) {
            setRgbCompositeControlPoints(scaled(curves[0]));
            setRedControlPoints(scaled(curves[1]));
            setGreenControlPoints(scaled(curves[2]));
            setBlueControlPoints(scaled(curves[3]));
        }
    }

    private PointF[] scaled(PointF[] points) {
        PointF[] result = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            // Always scaled from the points as read, so repeated setScale calls do not compound;
            // e.g. (0.5, 0.8) at scale 0.5 becomes (0.5, 0.65).
            result[i] = new PointF(points[i].x, points[i].x + (points[i].y - points[i].x) * scale);
        }
        return result;
    }
}
