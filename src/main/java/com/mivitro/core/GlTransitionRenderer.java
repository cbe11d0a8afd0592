/*
 * Plays a slideshow with OpenGL ES 2.0 by blending the first two frames of a shared queue through
 * a transition shader whose 'progress' uniform moves from 0 to 1. A loader thread, created by
 * startPlaybackAt or startPlaybackWithCallback, gets the same pendingFrames vector and timeline
 * list. tickPlayback (wall-clock time, for preview) and stepFrame (frame counting, for encoding)
 * each call drawFrame and update progress. When a slide ends, they remove its frame, free its
 * native bitmap and notify the loader's monitor. setupGl must run on the GL thread once the view
 * size is known, and stopThread and releaseGl take the loader, queued bitmaps and GL objects down
 * again.
 */
package com.mivitro.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.mivitro.core.bmp.JniBitmapHolder;
import com.mivitro.jninative.XRender;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Vector;

import app.media.BaseRecorder;
import app.media.BitmapLoader;
import app.media.GeometryUtils;
import app.media.ShaderSources;

/**
 * Abstract base whose protected fields hold the render state that subclasses read and set, such as
 * viewWidth, viewHeight and hasVideo. Every GLES20 call here needs the GL context that created the
 * program and textures to be current on the calling thread.
 */
public abstract class GlTransitionRenderer {
    private static final boolean ENABLE_DEBUG_LOG = false;
    private static final String LOG_TAG = GlTransitionRenderer.class.getSimpleName();
    protected static final int FIVE_SECONDS_MS = 5000;
    /**
     * Together with the one-second hold at the start of each slide, this half second lies outside
     * the blend: blendMs = duration * 1000 - 1000 - 500.
     */
    protected static final int HALF_SECOND_MS = 500;
    private static final int MILLIS_PER_SECOND = 1000;
    public static final int ONE_MINUTE_MS = 60000;

    /**
     * Linked program handle from buildProgram; releaseGl deletes it and sets it to 0.
     */
    protected int programId;

    /*
    Location of the 'progress' uniform.
    */
    protected int progressLocation;


    protected Context context;

    private int vertexShaderId;
    private int fragmentShaderId;


    protected int viewWidth;
    protected int viewHeight;

    /**
     * Loader thread that fills pendingFrames. Its object is also the monitor that tickPlayback and
     * stepFrame lock while they read and shrink the queue. It is null before playback starts and
     * after stopThread.
     */
    protected FrameLoader renderThread;
    protected float[] vertexCoords;
    private FloatBuffer vertexBuffer;
    /**
     * Value sent to the 'progress' uniform on each draw; both tick methods cap it at 1 before
     * drawing.
     */
    protected float progress = 0;

    /**
     * Each texture name sits in a one-element array because glGenTextures and glDeleteTextures
     * write and read names through an array. The units are: from 0, to 1, luma 2, frame overlay 3,
     * video 4.
     */
    private final int[] lumaTexture = new int[1];
    protected final int[] toTexture = new int[1];
    protected final int[] fromTexture = new int[1];

    protected final int[] frameTexture = new int[1];

    //video
    protected final int[] videoTexture = new int[1];
    /**
     * Chooses the VIDEO_FRAGMENT shader body and the external texture on unit 4, so it must be set
     * before setupGl.
     */
    protected boolean hasVideo = false;


    /**
     * Both shader sources come from XRender in the constructor; the fragment source is a template
     * that String.format fills with the transition name, the filter shader and the fragment body.
     */
    private final String vertexShaderSource;

    private final String fragmentShaderTemplate;

    /**
     * Queue shared with the loader: index 0 is drawn as FROM and index 1 as TO, so a blend needs
     * at least two entries.
     */
    protected Vector<TimelineItem> pendingFrames;

    protected List<TimelineItem> transitions;

    protected TransitionInfo currentTransition;

    /**
     * Offset in ms into the current slide. The ready callback in startPlaybackWithCallback uses it
     * and then sets it back to 0.
     */
    protected   long pendingOffsetMs;


    /**
     * Wall-clock start of the current slide; 0 means not started, and tickPlayback sets it on its
     * first running tick.
     */
    protected  long segmentStartTime = 0;
    protected boolean finished = false;
    protected ImageSlideshow.Listener listener;
    /**
     * Elapsed time at the last position report; the gap from it is what gets added to totalPlayed.
     */
    protected long lastElapsed = 0;
    protected boolean transitionRunning = false;
    protected boolean pendingRedraw = false;
    protected boolean frameAdvanced = false;
    /**
     * Counts stepFrame calls in the current slide, including calls that draw nothing; it is reset
     * to 0 when the slide advances.
     */
    private long frameCounter = 0L;

    protected int frameRate = 30;

    public static final int NO_EFFECT = -1;
    private int effectIndex = NO_EFFECT;

    private String outputPath = null;

    private int encodeFps = 25;


    /**
     * Index into transitions of the slide shown as FROM; it chooses durations and the filter
     * shader.
     */
    protected int currentIndex = 0;
    protected long totalPlayed = 0;



    private static final int GL_RGBA_FORMAT = 6408;
    private static final int UNPACK_ROW_LENGTH = 3314;
    private static final int PACK_ROW_LENGTH = 3330;

    /**
     * Frame position, moved forward in steps of frameRate * 0.2, at which updateOverlays last
     * checked sticker times; at 30 fps that is every 6 frames.
     */
    private long lastKeyFrame = 0L;

    private long renderedFrames = 0L;

    /**
     * Transparent layer of view size holding the watermark and the frame decoration.
     */
    private Bitmap effectBitmap;

    /**
     * Stickers with the effect layer drawn on top, uploaded to unit 3 on each draw; null means
     * prepareBlendBitmap has to build it again.
     */
    private Bitmap compositeBitmap;

    /**
     * Width that sticker matrices were laid out for; stickers are scaled by viewWidth /
     * referenceWidth when they appear.
     */
    private int referenceWidth = 1080;



    /**
     * Takes the shader sources from native code and the items from the shared timeline, and picks
     * the first item's transition. With an empty timeline currentTransition stays null, so setupGl
     * needs a non-empty timeline.
     */
    public GlTransitionRenderer(Context context) {
        this.context = context;
        progress = 0f;
        vertexCoords = GeometryUtils.createVertexCoords();
        final String[] shaders = XRender.getStringShader();
        vertexShaderSource = shaders[0];
        fragmentShaderTemplate = shaders[1];
        pendingFrames = new Vector<>();

        transitions = TransitionTimeline.getInstance().getItems();
        currentIndex = 0;
        if (!transitions.isEmpty()){
            currentTransition = transitions.get(currentIndex).transition;
        }

    }


    /**
     * Builds the program used to transition between the FROM and TO bitmaps.
     */
    private void buildProgram() {
        vertexShaderId = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShaderId, vertexShaderSource);
        GLES20.glCompileShader(vertexShaderId);
        fragmentShaderId = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        // The filter shader comes from the current item's filterIndex, and hasVideo chooses which
        // fragment body fills the template's last slot.
        if (hasVideo){
            String format = String.format(fragmentShaderTemplate, currentTransition.name, ShaderSources.getShaders().get(transitions.get(currentIndex).filterIndex), ShaderSources.VIDEO_FRAGMENT);
            GLES20.glShaderSource(fragmentShaderId, format);
        }else{
            String format = String.format(fragmentShaderTemplate, currentTransition.name, ShaderSources.getShaders().get(transitions.get(currentIndex).filterIndex), ShaderSources.FRAGMENT);
            GLES20.glShaderSource(fragmentShaderId, format);
        }
        GLES20.glCompileShader(fragmentShaderId);
        // Both compiled shaders are attached and linked into one program; setupGl makes it current
        // right after.
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);
    }

    /**
     * Creates a new effectBitmap at view size on each call. The watermark is drawn first, even
     * with NO_EFFECT, so decoration layers drawn after it cover it. A part is drawn only when its
     * resource id is above 0, in this order: overlay, left, right, top, bottom.
     */
    private void drawEffectOverlay() {
        effectBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        effectBitmap.eraseColor(Color.argb(0,0,0,0));
        Canvas canvas = new Canvas(effectBitmap);
        drawWatermark(canvas);

        if (effectIndex == NO_EFFECT) {
            return;
        }
        // effectIndex indexes the list of frame specs, so it must be NO_EFFECT or a valid index.
        FrameSpec spec = FrameSpec.getFrames().get(effectIndex);
        if (spec.overlayResId > 0){
            Bitmap overlay = BitmapLoader.loadScaled(context, spec.overlayResId, viewWidth, viewHeight);
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        if (spec.left > 0){
            Bitmap left = BitmapLoader.loadFitWidth(context, spec.left, viewWidth);
            canvas.drawBitmap(left, 0, 0, null);
        }
        if (spec.right > 0){
            Bitmap right = BitmapLoader.loadFitWidth(context, spec.right, viewWidth);
            // Scaled to the view width and aligned to the bottom edge; for a 1920-high view and a
            // part 300 high, it is drawn at y = 1620.
            canvas.drawBitmap(right, 0, canvas.getHeight() - right.getHeight(), null);
        }
        if (spec.top > 0){
            Bitmap top = BitmapLoader.loadFitHeight(context, spec.top, viewHeight);
            canvas.drawBitmap(top, 0, 0, null);
        }
        if (spec.bottom > 0){
            Bitmap bottom = BitmapLoader.loadFitHeight( context, spec.bottom, viewHeight);
            // Scaled to the view height and aligned to the right edge, at x = view width minus the
            // part's width.
            canvas.drawBitmap(bottom, canvas.getWidth()- bottom.getWidth(), 0, null);
        }
    }


    /**
     * Draws the recorder's watermark into the overlay; the preview draws none.
     */
    protected void drawWatermark(Canvas canvas) {
    }

    /**
     * Uploads the vertex coordinates to a buffer so that they can be accessed from a single
     * index in the vertex shader.
     */
    private void uploadVertexBuffer() {
        // Four bytes per float. The buffer must be direct because glVertexAttribPointer reads the
        // floats from native memory.
        ByteBuffer buffer = ByteBuffer.allocateDirect(vertexCoords.length * 4);
        /*
        Use native byte order so vertex shader gets data in expected format.
        */
        buffer.order(ByteOrder.nativeOrder());
        vertexBuffer = buffer.asFloatBuffer();
        // put advances the position, so it is set back to 0 afterwards; otherwise GL would start
        // reading past the data.
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);
    }

    /**
     * The uniforms are set on the current program, so this runs after glUseProgram in setupGl. Any
     * name the shader lacks gives location -1, which glUniform ignores.
     */
    private void setUniforms() {

        /*
        Get reference to the single 'progress' uniform in the shader
        */
        progressLocation = GLES20.glGetUniformLocation(programId, "progress");
        /*
        Sets the progress to zero
        */
        GLES20.glUniform1f(progressLocation, 0f);


        int ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
        // ratio, _fromR and _toR all get the view's aspect ratio; a 1080x1920 view gives 0.5625.
        GLES20.glUniform1f(ratioLocation, (viewWidth * 1.0f / (viewHeight * 1.0f)));

        int fromRatioLocation = GLES20.glGetUniformLocation(programId, "_fromR");
        GLES20.glUniform1f(fromRatioLocation, (viewWidth * 1.0f / (viewHeight * 1.0f)));

        int toRatioLocation = GLES20.glGetUniformLocation(programId, "_toR");
        GLES20.glUniform1f(toRatioLocation, (viewWidth * 1.0f / (viewHeight * 1.0f)));

    }

    private void prepareBlendBitmap() {
        // The composite is built only once per lifetime of its bitmap; setEffectIndex releases it
        // so that a new frame decoration is drawn.
        if (compositeBitmap == null) {
            drawEffectOverlay();
            compositeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            compositeBitmap.eraseColor(Color.argb(0, 0, 0, 0));
            Canvas canvas = new Canvas(compositeBitmap);
            // At first the composite holds only the effect layer; updateOverlays adds stickers
            // when their times come.
            canvas.drawBitmap(effectBitmap, 0, 0, null);
        }
    }

    /**
     * Texture names are created once and reused. Later createTextures calls reallocate storage at
     * the current view size under the same names. releaseGl(true) resets this flag.
     */
    boolean texturesAllocated = false;

    /**
     * Initializes the textures required for the FROM and TO bitmaps.
     */
    private void createTextures() {


        /*
        Texture units are switched via glActiveTexture; GLES20.GL_TEXTURE0 is the first unit.
        */
        if (!texturesAllocated) {
            GLES20.glGenTextures(1, fromTexture, 0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fromTexture[0]);
        GeometryUtils.checkGlError();
        // A null data pointer allocates storage at view size without filling it; drawFrame uploads
        // the pixels later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewWidth, viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        /*
        Sets the sampler in the fragment shader to the first texture in use (GLES20.GL_TEXTURE0).
        */
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "from"), 0);

        if (!texturesAllocated) {
            GLES20.glGenTextures(1, toTexture, 0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toTexture[0]);
        GeometryUtils.checkGlError();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewWidth, viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "to"), 1);

        /*
        Set up the texture for the Luma file
        */
        if (currentTransition.isVideo){
            if (!texturesAllocated) {
                GLES20.glGenTextures(1, lumaTexture, 0);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lumaTexture[0]);
            GeometryUtils.checkGlError();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewWidth, viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "luma"), 2);
        }


        if (!texturesAllocated) {
            GLES20.glGenTextures(1, frameTexture, 0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GeometryUtils.checkGlError();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewWidth, viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "frameX"), 3);

        //video
        if (hasVideo) {
            if (!texturesAllocated) {
                GLES20.glGenTextures(1, videoTexture, 0);
            }
            // An external OES texture gets no glTexImage2D storage; only its name and sampler unit
            // are set here.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture[0]);
            GeometryUtils.checkGlError();
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "videoTexture"), 4);
        }
        texturesAllocated = true;
    }


    /**
     * The order matters. The overlay needs the view size. The attribute binding needs both the
     * vertex buffer and a current program. setUniforms and createTextures set values on the
     * program made current just before them.
     */
    protected void setupGl() {
        prepareBlendBitmap();

        /*
        Upload the vertex coordinates
        */
        uploadVertexBuffer();
        /*
        Creates the shaders and the program
        */
        buildProgram();
        GLES20.glUseProgram(programId);
        bindVertexAttributes();
        setUniforms();
        createTextures();
    }

    public void clearPendingRedraw(boolean redraw) {
        this.pendingRedraw = false;
    }

    /**
     * Draws nothing itself: it resets progress and starts a loader at index 0 with the internal
     * ready callback, if none exists.
     */
    public void renderFrame() {
        startPlaybackWithCallback(0);
    }


    /**
     * Each vertex is two tightly packed floats (stride 0); drawing uses six vertices, two
     * triangles covering the view.
     */
    private void bindVertexAttributes() {
        int aPositionHandle = GLES20.glGetAttribLocation(programId, "position");
        GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionHandle);
    }


    public long getTotalPlayed() {
        return totalPlayed;
    }

    public void setReferenceWidth(int referenceWidth) {
        this.referenceWidth = referenceWidth;
    }

    public void setListener(ImageSlideshow.Listener listener) {
        this.listener = listener;
    }

    /**
     * The path and rate reach the loader only when it is created, so they must be set before
     * playback starts.
     */
    public void setOutputConfig(String path, int fps) {
        this.outputPath = path;
        this.encodeFps = fps;
    }

    /**
     * Preview clock driven by wall time, run under the loader's monitor. It returns true only on
     * the tick that moves to the next slide while slides remain, and false otherwise. It draws
     * even before the ready callback sets transitionRunning, but it does not advance time until
     * then.
     */
    public boolean tickPlayback() {
        if (renderThread == null){
            return false;
        }
        synchronized (renderThread) {
            if (!finished && pendingFrames.size() >= 2) {
                if (progress >= 1) {
                    progress = 1;
                }
                drawFrame(false);
                if (!transitionRunning) {
                    return false;
                }
                if (segmentStartTime == 0) {
                    segmentStartTime = System.currentTimeMillis();
                }
                int slideCount = transitions.size();
                long currentElapsed = System.currentTimeMillis() - segmentStartTime;
                // Position is reported at most every 100 ms; with lastElapsed 200 and
                // currentElapsed 350, 150 is added to totalPlayed.
                long d = currentElapsed - lastElapsed;
                if (d >= 100) {
                    totalPlayed += d;
                    if (listener != null) {
                        listener.onPositionChanged(totalPlayed);
                    }
                    lastElapsed = currentElapsed;
                }

                // The default applies when currentIndex is past the list and equals the blend of a
                // 5-second slide.
                long blendMs = 3500;
                if (currentIndex < slideCount) {
                    long duration = transitions.get(currentIndex).duration;
                    // duration is in seconds; a 4-second slide gives 4000 - 500 - 1000 = 2500 ms
                    // of blending.
                    blendMs = (duration * MILLIS_PER_SECOND) - HALF_SECOND_MS - MILLIS_PER_SECOND;
                }
                if (progress >= 1) {
                    progress = 1;
                } else {
                    // Progress ramps linearly after the first second. With blendMs = 3500, elapsed 2750
                    // gives (2750 - 1000) / 3500 = 0.5.
                    progress = (currentElapsed - MILLIS_PER_SECOND) / (float) blendMs;
                }


                // These clamps hold FROM for the first second and hold TO after the blend ends,
                // overriding the ramp.
                if (currentElapsed < MILLIS_PER_SECOND) {
                    progress = 0;
                }
                if (currentElapsed - MILLIS_PER_SECOND > blendMs) {
                    progress = 1;
                }

                // The slide advances when its full duration has elapsed: blendMs + 500 + 1000, which is
                // 5000 ms for a 5 s slide.
                if (currentElapsed > blendMs + HALF_SECOND_MS + MILLIS_PER_SECOND) {
                    // The FROM frame leaves the queue, so the old TO becomes the new FROM on the
                    // next draw.
                    TimelineItem frame = pendingFrames.remove(0);
                    //释放本地内存
                    frame.holder.freeBitmap();
                    if (frame.transition != null) {
                        if (frame.transition.isVideo && frame.transition.bitmap != null){
                            frame.transition.bitmap.freeBitmap();
                        }
                    }
                    // Wakes any thread waiting on the loader's monitor now that the queue is
                    // shorter; this is legal because the monitor is held here.
                    renderThread.notifyAll();
                    // Adds the time since the last 100 ms report, so totalPlayed covers the whole
                    // slide.
                    totalPlayed += (System.currentTimeMillis() - segmentStartTime - lastElapsed);
                    if (listener != null) {
                        listener.onPositionChanged(totalPlayed);
                    }

                    //时间重置，定时器重置
                    segmentStartTime = System.currentTimeMillis();
                    lastElapsed = 0;

                    progress = 0;
                    frameAdvanced = true;

                    currentIndex++;

                    // Playback ends when the index reaches the last item: with four items, the
                    // third advance makes currentIndex 3, which is at least 3, so resetState runs.
                    if (currentIndex >= transitions.size() - 1) {
                        resetState();
                        return false;
                    }
                    return true;
                }
            } else {
                // Once finished, the remaining head frame is uploaded into the FROM texture and
                // drawn with the program's current uniforms.
                if (pendingFrames.size() > 0 && finished) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fromTexture[0]);
                    GLES20.glPixelStorei(UNPACK_ROW_LENGTH, viewWidth);
                    TimelineItem frame = pendingFrames.get(0);
                    final JniBitmapHolder holder = frame.holder;
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0,
                            holder.getBitmap(), 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                    // After the draw the pack row length is set to the view width.
                    GLES20.glPixelStorei(PACK_ROW_LENGTH, viewWidth);
                }
            }
            return false;
        }
    }


    /**
     * Draws one frame to the default framebuffer, uploading the head frame, the next frame, the
     * luma bitmap and the composite on each call. It returns 0 unless needFrame is set, in which
     * case it returns writeVideoFrame's result; stepFrame treats a nonzero result as an encoding
     * failure.
     */
    protected int drawFrame(boolean needFrame) {
        int ret = 0;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(programId);

        GLES20.glUniform1f(progressLocation, progress);

        // An unpack alignment of 1 lets bitmap rows of any width upload without row padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);


        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fromTexture[0]);
        GLES20.glPixelStorei(UNPACK_ROW_LENGTH, viewWidth);
        if (pendingFrames.size() > 0) {
            TimelineItem frame = pendingFrames.get(0);
            final JniBitmapHolder holder = frame.holder;
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, holder.getBitmap(), 0);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toTexture[0]);
        GLES20.glPixelStorei(UNPACK_ROW_LENGTH, viewWidth);
        // With only one queued frame, the TO texture keeps whatever it last held.
        if (pendingFrames.size() > 1) {
            TimelineItem frame = pendingFrames.get(1);
            final JniBitmapHolder holder = frame.holder;
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, holder.getBitmap(), 0);
        }

        // The luma image comes from the head item's transition, and only when the current
        // transition is marked as video.
        if (currentTransition.isVideo && pendingFrames.size() > 0 && pendingFrames.get(0).transition != null) {
            TimelineItem frame = pendingFrames.get(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lumaTexture[0]);
            GLES20.glPixelStorei(UNPACK_ROW_LENGTH, viewWidth);
            final JniBitmapHolder holder = frame.transition.bitmap;
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, holder.getBitmap(), 0);
        }



        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GLES20.glPixelStorei(UNPACK_ROW_LENGTH, viewWidth);
        // After releaseBitmaps the composite is null, and the frame texture keeps its last
        // contents.
        if (compositeBitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, compositeBitmap, 0);
        }

        if (hasVideo) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture[0]);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        GLES20.glPixelStorei(PACK_ROW_LENGTH, viewWidth);
        if (needFrame) {
            ret = XRender.writeVideoFrame(null);
        }
        GeometryUtils.logViewWidth(viewWidth);
        return ret;
    }


    /**
     * Frame-counted clock used for encoding. It returns -2 when encoding fails (and sets
     * finished), 0 when the last slide has been reached, 1 after a frame is drawn, and -1 when
     * nothing was played. renderThread must not be null, since it is the lock.
     */
    public int stepFrame(boolean encode) {
        int playRet = -1;
        //帧号
        frameCounter++;
        synchronized (renderThread) {
            if (!finished && pendingFrames.size() >= 2) {
                if (progress >= 1) {
                    progress = 1;
                }
                int ret = drawFrame(encode);
                if (encode) {
                    if (ret != 0) {
                        finished = true;
                        Log.d("xxxxx", "ffmpeg encode video failed.........");
                        return -2;
                    }
                }

                renderedFrames++;
                // At 30 fps the step is 6.0, so stickers are checked every 6 rendered frames, or
                // 0.2 s of output.
                double steps = frameRate * 0.2;
                double diff = renderedFrames - lastKeyFrame;
                if (diff >= steps) {
                    lastKeyFrame += steps;
                    updateOverlays(true);
                }


                //图片展示时长
                int totalFrames = transitions.get(currentIndex).duration * frameRate;
                //去除缓冲区时间
                int frames = totalFrames - (int) (frameRate * 1500 / 1000f);

                if (progress >= 1) {
                    progress = 1;
                } else {
                    //进度计算
                    progress = (frameCounter - (frameRate * 1000 / 1000f)) / frames;
                }


                // The first frameRate frames hold FROM, and from frame 30 + 105 = 135 onward the
                // blend stays at 1.
                if (frameCounter < (frameRate * 1000 / 1000f)) {
                    progress = 0;
                }
                if (frameCounter - (frameRate * 1000 / 1000f) >= frames) {
                    progress = 1;
                }

                //进入到下一张
                if (frameCounter >= totalFrames) {
                    frameCounter = 0;
                    TimelineItem frame = pendingFrames.remove(0);
                    //释放本地内存
                    frame.holder.freeBitmap();
                    if (frame.transition != null) {
                        if (frame.transition.isVideo && frame.transition.bitmap != null){
                            frame.transition.bitmap.freeBitmap();
                        }
                    }
                    renderThread.notifyAll();

                    progress = 0;
                    frameAdvanced = true;

                    currentIndex++;

                    // As in tickPlayback, reaching the last index ends playback, frees the overlay
                    // bitmaps and reports onFinished.
                    if (currentIndex >= transitions.size() - 1) {
                        resetState();
                        Log.d("ddd", "returnnnnnn 3333");
                        return 0;
                    }
                    playRet = 1;
                } else {
                    playRet = 1;
                }
            } else {
                if (pendingFrames.size() > 0 && finished) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fromTexture[0]);
                    GLES20.glPixelStorei(UNPACK_ROW_LENGTH, viewWidth);
                    TimelineItem frame = pendingFrames.get(0);
                    final JniBitmapHolder holder = frame.holder;
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0,
                            holder.getBitmap(), 0);

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                    GLES20.glPixelStorei(PACK_ROW_LENGTH, viewWidth);
                }
            }
        }
        return playRet;
    }


    public int encodeFrame(boolean encode) {
        return stepFrame(encode);
    }


    /**
     * 释放本地分配的Bitmap.
     */
    void releaseBitmaps() {
        new   JniBitmapHolder(compositeBitmap).freeBitmap();
        new   JniBitmapHolder(effectBitmap).freeBitmap();
        compositeBitmap = null;
        effectBitmap = null;
    }


    /**
     * Resets various member variables to their initial values.
     */
    private void resetState() {
        currentIndex = 0;
        progress = 0;
        transitionRunning = false;
        finished = true;
        totalPlayed = 0;
        if (listener != null) {
            listener.onFinished();
        }
        releaseBitmaps();
    }


    protected long pauseTime;

    /**
     * Starts from the first slide with the caller's callback.
     */
    public void startPlayback(FramePlayer.ReadyCallback callback) {
        startPlaybackAt(0, callback);
    }


    /**
     * Does nothing if a loader already exists, including ignoring the index. The caller's callback
     * replaces the internal one, so transitionRunning and the start time are not set here.
     */
    public void startPlaybackAt(int index, FramePlayer.ReadyCallback callback) {
        if (renderThread == null) {
            renderThread = new FrameLoader(context, transitions, pendingFrames);
            renderThread.setSize(viewWidth, viewHeight);
            renderThread.setCurrentIndex(index);
            renderThread.setSource(outputPath, encodeFps);
            renderThread.setReadyCallback(callback);
            renderThread.start();
        }
    }

    /**
     * Like startPlaybackAt, but with a ready callback that places playback at currentIndex plus
     * pendingOffsetMs and sets transitionRunning, which lets tickPlayback advance.
     */
    public void startPlaybackWithCallback(int index) {
        progress = 0f;
        if (renderThread == null) {
            renderThread = new FrameLoader(context, transitions, pendingFrames);
            renderThread.setSize(viewWidth, viewHeight);
            renderThread.setCurrentIndex(index);
            renderThread.setSource(outputPath, encodeFps);
            renderThread.setReadyCallback(() -> {
                Log.d(LOG_TAG, "setOnPrepareBuffer");
                if (transitions.isEmpty()) {
                    return;
                }
                totalPlayed = TransitionTimeline.getInstance().getStartTime(currentIndex);
                totalPlayed += pendingOffsetMs;
                // segmentStartTime is moved back by the offset, so elapsed time starts at the
                // offset; an offset of 1500 in a 5-second slide gives progress 1500 / 4500, about
                // 0.333.
                segmentStartTime = System.currentTimeMillis() - pendingOffsetMs;
                progress = pendingOffsetMs / (float) (transitions.get(currentIndex).duration * 1000L - 500L);
                pendingOffsetMs = 0L;
                // Equal to the offset, so the first position report counts only time played after
                // the start.
                lastElapsed = System.currentTimeMillis() - segmentStartTime;
                transitionRunning = true;
                if (listener != null) {
                    listener.onFrameReady();
                }
            });
            renderThread.start();
        }
    }

    /**
     * Changes sticker visibility and redraws the composite only when some sticker's visibility
     * changes. With useFrame, sticker times in ms become frames and are compared with
     * lastKeyFrame, inclusive at both ends; otherwise they are compared with totalPlayed. At 30
     * fps a sticker starting at 2000 ms appears from frame 60.
     */
    private void updateOverlays(boolean useFrame) {
        MediaItemRegistry registry = MediaItemRegistry.getInstance();
        boolean changed = false;
        List<TimedSticker> stickers = registry.getItems();
        for (TimedSticker sticker : stickers) {
            if (useFrame) {
                int startFrame = (int) ((sticker.startTime / 1000.0f) * frameRate);
                int endFrame = (int) ((sticker.endTime / 1000.0f) * frameRate);
                long keyIndex = lastKeyFrame;
                boolean inRange;
                inRange = startFrame <= keyIndex && endFrame >= keyIndex;
                if (!inRange) {
                    if (sticker.shown) {
                        sticker.shown = false;
                        changed = true;
                    }
                    continue;
                }
                if (!sticker.shown) {
                    // A 720-wide view against the default 1080 gives a scale of about 0.667,
                    // applied to the sticker's matrix as it appears.
                    float scale = (viewWidth * 1.0f) / referenceWidth;
                    sticker.sticker.setAlpha(255);
                    sticker.sticker.getMatrix().postScale(scale, scale);
                    sticker.shown = true;
                    changed = true;
                }
            } else {
                boolean inRange;
                // 否则跟现在的时间比较。
                inRange = sticker.startTime <= totalPlayed && sticker.endTime >= totalPlayed;
                if (inRange) {
                    if (sticker.shown) {
                        continue;
                    }
                    sticker.sticker.setAlpha(255);
                    sticker.shown = true;
                    changed = true;
                } else {
                    if (sticker.shown) {
                        sticker.shown = false;
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            // The composite is cleared, visible stickers are drawn in list order, and the effect
            // layer goes last so decorations cover stickers.
            compositeBitmap.eraseColor(Color.argb(0, 0, 0, 0));
            Canvas canvas = new Canvas(compositeBitmap);
            for (TimedSticker sticker : stickers) {
                if (!sticker.shown) {
                    continue;
                }
                sticker.sticker.draw(canvas);
            }
            canvas.drawBitmap(effectBitmap, 0, 0, null);
        }
    }

    /**
     * Frees both overlay bitmaps and builds new ones with the new decoration, so the view size
     * must already be set; NO_EFFECT leaves only the watermark.
     */
    public void setEffectIndex(int i) {
        effectIndex = i;
        releaseBitmaps();
        prepareBlendBitmap();
    }

    public void stopThread() {
        //渲染线程
        synchronized (BaseRecorder.stopLock) {
            // A running loader is cancelled and interrupted, then this waits until it has exited;
            // BaseRecorder.stopLock is the lock the loader notifies when it exits cancelled.
            if (renderThread != null && renderThread.isAlive()) {
                // The ready callback is cleared before cancelling, so the loader holds no callback
                // while it stops.
                renderThread.setReadyCallback(null);
                renderThread.cancel();
                //这个是中断线程用的
                renderThread.interrupt();
                try {
                    //等待线程结束
                    while (renderThread.isAlive()) BaseRecorder.stopLock.wait(100);
                } catch (InterruptedException e) {
                    // If interrupted, it stops waiting and goes on to free the queue and drop the
                    // loader.
                    e.printStackTrace();
                }
            }
            // A loader that ended cancelled has freed and cleared its frames; one that had already
            // finished loading leaves them queued, and they are freed here.
            if (!pendingFrames.isEmpty()) {
                for (TimelineItem disposable : pendingFrames) {
                    disposable.holder.freeBitmap();
                    if (disposable.transition != null) {
                        if (disposable.transition.isVideo){
                            disposable.transition.bitmap.freeBitmap();
                        }
                    }
                }
                pendingFrames.clear();
            }
            // Cleared so that the next start call creates a new loader.
            renderThread = null;
        }
    }


    /**
     * Needs the GL context current. With releaseTextures false, texture names and overlay bitmaps
     * are kept and texturesAllocated stays true, so a later setupGl reuses those names; shaders
     * and program are deleted either way.
     */
    public void releaseGl(boolean releaseTextures) {
        if (releaseTextures) {
            GLES20.glDeleteTextures(1, fromTexture, 0);
            GLES20.glDeleteTextures(1, toTexture, 0);
            if (currentTransition != null) {
                if (currentTransition.isVideo) {
                    GLES20.glDeleteTextures(1, lumaTexture, 0);
                }
            }
            GLES20.glDeleteTextures(1, frameTexture, 0);


            if (hasVideo) {
                GLES20.glDeleteTextures(1, videoTexture, 0);
            }
            // Reset so that the next createTextures generates new names instead of binding deleted
            // ones.
            texturesAllocated = false;

            releaseBitmaps();
        }

        GLES20.glDeleteShader(vertexShaderId);
        vertexShaderId = 0;
        /*
        Free the memory occupied by the fragment shader running on the GPU
        */
        GLES20.glDeleteShader(fragmentShaderId);
        fragmentShaderId = 0;
        /*
        Free the memory occupied by the program running on the GPU
        */
        GLES20.glDeleteProgram(programId);
        programId = 0;
        /*
        Free the memory occupied by the vertex coordinates
        */
        vertexBuffer = null;
    }


}
