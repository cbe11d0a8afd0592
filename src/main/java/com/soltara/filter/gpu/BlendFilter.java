package com.soltara.filter.gpu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * A GPUImage blend of a texture over the image, with a strength. The strength fades the texture
 * towards the blend's neutral colour, the colour with which the blend leaves the image as it is
 * (black for screen, white for multiply, mid grey for overlay): 0 shows the image, 1 the full
 * blend.
 */
public class BlendFilter extends GPUImageTwoInputFilter {
    private final int neutralColor;
    private Bitmap texture;
    private float intensity = 1f;

    public BlendFilter(String fragmentShader, int neutralColor) {
        super(fragmentShader);
        this.neutralColor = neutralColor;
    }

    public int getNeutralColor() {
        return neutralColor;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
        update();
    }

    /**
     * The strength is baked into the texture's pixels rather than passed as a uniform, so a change
     * needs a new upload.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        update();
    }

    /**
     * The texture as the blend sees it: the neutral colour with the texture drawn over it at the
     * strength as alpha.
     */
    public Bitmap fadedTexture() {
        Bitmap faded = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(faded);
        canvas.drawColor(neutralColor);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The strength is clamped to 0-1 before it becomes alpha; e.g. 0.5 gives round(127.5) =
        // 128. Each call allocates a new bitmap the size of the texture.
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, intensity))));
        canvas.drawBitmap(texture, 0, 0, paint);
        return faded;
    }

    /**
     * GPUImage uploads the second texture once per program, so once running the filter is rebuilt
     * (on the GL thread) to take the new texture.
     */
    private void update() {
        // Before init nothing is queued; onInitialized picks up the current texture and strength
        // then.
        if (isInitialized()) {
            runOnDraw(() -> {
                destroy();
                ifNeedInit();
                // The rebuilt program is bound again before the queued draw goes on.
                GLES20.glUseProgram(getProgram());
            });
        }
    }

    @Override
    public void onInitialized() {
        if (texture != null) {
            setBitmap(fadedTexture());
        }
        super.onInitialized();
    }
}
