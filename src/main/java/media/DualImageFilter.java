package media;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A blend of the image with two pictures: GPUImage's two-input filter with a third texture,
 * inputImageTexture3, read at the second picture's coordinates. The blend is a subclass's fragment
 * shader; the plain filter's is GPUImage's pass-through.
 */
public class DualImageFilter extends GPUImageTwoInputFilter {
    private Bitmap secondBitmap;
    private int secondTexture = OpenGlUtils.NO_TEXTURE;
    private int secondTextureUniform;

    public DualImageFilter() {
        this(GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }

    public DualImageFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // This is -1 if the shader has no inputImageTexture3, as with the pass-through; GL ignores
        // uniforms set at -1.
        secondTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-queues the kept picture after each init, since onDestroy dropped the texture; null
        // before any picture is ignored.
        setSecondBitmap(secondBitmap);
    }

    /**
     * The third input; a null or recycled picture is ignored.
     */
    public void setSecondBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        secondBitmap = bitmap;
        runOnDraw(() -> {
            // Uploads only while no texture exists, so a later picture waits for the next init.
            // The recycled check covers a picture recycled before the GL thread runs.
            if (secondTexture == OpenGlUtils.NO_TEXTURE && !bitmap.isRecycled()) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                secondTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{secondTexture}, 0);
        secondTexture = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Unit 4 here and the sampler value 4 below must match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
        GLES20.glUniform1i(secondTextureUniform, 4);
    }
}
