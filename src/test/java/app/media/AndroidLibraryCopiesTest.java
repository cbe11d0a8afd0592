/*
 * Drives the app's copies of library classes through Robolectric and checks the results each test
 * can see. The copies are a Glide disk cache and content-URI fetcher, Material text styling and
 * dialog insets, NineOldAndroids keyframes and view properties, and an expandable list adapter.
 * The PIP view and sticker model are checked for drawing, dragging, moving and touch selection.
 * Each test builds its own objects, so the only shared state is the temporary folder and the
 * application.
 */
package app.media;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.signature.ObjectKey;
import com.me.hoavt.photo.pip.PIPView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's copies of Android library classes (Glide, Material, NineOldAndroids, expandable lists) and the PIP views. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLibraryCopiesTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so cache files never
     * leak between tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A content provider whose only working call is openFile: it opens the URI's path as a local
     * file, read-only. The other calls answer null or 0.
     */
    public static class FileProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void glideWritesACacheEntryAndFetchesAContentUri() throws Exception {
        byte[] photo = "jpeg bytes".getBytes();
        // A disk cache of 1 << 20 bytes, that is 1 MiB, which is far more than the few bytes
        // written here.
        DiskCache cache = DiskLruCacheWrapper.create(folder.newFolder("glide"), 1 << 20);
        ObjectKey key = new ObjectKey("photo-1");
        // Writes the stream through Glide's stream encoder; the entry's file must then hold
        // exactly the source bytes.
        cache.put(key, new DataFileWriter<InputStream>(new StreamEncoder(new LruArrayPool()), new ByteArrayInputStream(photo), new Options()));
        assertArrayEquals(photo, Files.readAllBytes(cache.get(key).toPath()));

        File file = folder.newFile("picked.jpg");
        Files.write(file.toPath(), photo);
        Robolectric.setupContentProvider(FileProvider.class, "test.files");
        // The authority registered above plus the file's absolute path, so uri.getPath() in the
        // provider gives back that same path.
        ParcelFileDescriptorFetcher fetcher = new ParcelFileDescriptorFetcher(app.getContentResolver(), Uri.parse("content://test.files" + file.getPath()));
        AtomicReference<ParcelFileDescriptor> fetched = new AtomicReference<>();
        // The fetcher hands back the descriptor through the callback, and any failure fails the
        // test.
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<ParcelFileDescriptor>() {
            @Override public void onDataReady(ParcelFileDescriptor data) { fetched.set(data); }
            @Override public void onLoadFailed(Exception e) { throw new AssertionError(e); }
        });
        byte[] read = new byte[photo.length];
        assertEquals(photo.length, new FileInputStream(fetched.get().getFileDescriptor()).read(read));
        assertArrayEquals(photo, read);
        // Lets the fetcher release what it opened once the bytes have been checked.
        fetcher.cleanup();
    }

    @Test
    public void materialCopiesStyleTextAndInsetDialogs() {
        // A themed context, so that style attributes such as the dialog style resolve against the
        // app theme.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_AppCompat_Large);
        TextPaint paint = new TextPaint();
        // The callback's methods do nothing, because the checks below need only the size and
        // colour that were set on the paint.
        appearance.updateDrawState(context, paint, new FontCallback() {
            @Override public void onTypefaceLoaded(android.graphics.Typeface face, boolean fromCache) { }
            @Override public void onFailure(int reason) { }
        });
        assertTrue(appearance.textSize > 0);
        // The paint must take the appearance's exact text size and default colour.
        assertEquals(appearance.textSize, paint.getTextSize(), 0f);
        assertEquals(appearance.textColor.getDefaultColor(), paint.getColor());

        // The left inset must equal the Material start-inset dimension, and the top must be
        // positive.
        Rect insets = DialogInsets.readBackgroundInsets(context, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        int start = context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start);
        assertEquals(start, insets.left);
        assertTrue(insets.top > 0);
        Rect padding = new Rect();
        // Wrapping a drawable with the insets must report them as its padding, which shows the
        // insets reach the drawable.
        DialogInsets.insetDrawable(new ColorDrawable(Color.WHITE), insets).getPadding(padding);
        assertEquals(insets, padding);
    }

    @Test
    public void keyframesAndViewPropertiesAnimateValues() {
        IntKeyframeSet twoFrames = new IntKeyframeSet(new Keyframes.Keyframe(0f, 10), new Keyframes.Keyframe(1f, 30));
        // With frames 10 at 0 and 30 at 1, fraction 0.49 gives 10 + 0.49 × 20 = 19.8; the
        // assertion of 19 shows the value is truncated, not rounded.
        assertEquals(19, twoFrames.evaluateInt(0.49f));
        IntKeyframeSet threeFrames = new IntKeyframeSet(new Keyframes.Keyframe(0f, 0), new Keyframes.Keyframe(0.5f, 100), new Keyframes.Keyframe(1f, 0));
        threeFrames.evaluator = new IntegerEvaluator();
        // For 0.25 the first interval, 0 to 0.5, is used at half way: 0 + 0.5 × 100 = 50. For 0.75
        // the second interval, 100 down to 0, is also at half way, giving 50.
        assertEquals(50, threeFrames.evaluateInt(0.25f));
        assertEquals(50, threeFrames.evaluateInt(0.75f));

        View view = new View(app);
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, ViewProperties.alphaProperty, 1f, 0.25f);
        // end() jumps the animation to its final value, so the check needs no waiting for frames.
        fade.start();
        fade.end();
        assertEquals(0.25f, ViewProperties.alphaProperty.get(view), 0f);
        // The scrollX property writes through to the view's own scroll position.
        ViewProperties.scrollXProperty.set(view, 40);
        assertEquals(40, view.getScrollX());
    }

    /**
     * Every group reports itself as initially expanded, so all of its children show as rows from
     * the start.
     */
    static class Group implements Parent<String> {
        final List<String> children;
        Group(String... children) { this.children = Arrays.asList(children); }
        @Override public List<String> getChildList() { return children; }
        @Override public boolean isInitiallyExpanded() { return true; }
    }

    @Test
    public void expandableListRowsKnowTheirGroupAndChild() {
        ExpandableAdapter<Group, String> adapter = new ExpandableAdapter<Group, String>(Arrays.asList(new Group("a1"), new Group("b1", "b2"))) {
            @Override public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) { return new RecyclerView.ViewHolder(new TextView(app)) { }; }
            @Override public GenericViewHolder<String> onCreateChildViewHolder(ViewGroup parent) { return new GenericViewHolder<>(new TextView(app)); }
            @Override public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, Group group) { }
            @Override public void onBindChildViewHolder(GenericViewHolder<String> holder, int groupPosition, int childPosition, String child) {
                ((TextView) holder.itemView).setText(child);
            }
        };
        // A fixed 400 × 800 measure and layout makes the list bind its visible rows, so view
        // holders exist to look up.
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // Two group rows plus three children make 5 rows: a, a1, b, b1, b2. Position 4 is
        // therefore b2, child 1 of group 1.
        assertEquals(5, adapter.getItemCount());
        GenericViewHolder<String> b2 = (GenericViewHolder<String>) list.findViewHolderForAdapterPosition(4);
        assertEquals("b2", b2.getItem());
        assertEquals(1, b2.getGroupPosition());
        assertEquals(1, b2.getChildPosition());
        // Four strings given as two pairs must produce two merged entries.
        assertEquals(2, new TwoPairList("v1", "f1", "v2", "f2").getMergedFilters().size());
    }

    /**
     * A bitmap of the given size filled with one colour.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * A single-pointer event with its down time and event time both set to now.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Native graphics mode makes Robolectric really rasterise, so that drawn pixels can be read
     * back.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void pipViewClipsTheImageByTheShapeOverTheBlurredBackgroundAndDragsIt() {
        PIPView pip = new PIPView(app);
        // The shape is opaque black on its left half, columns 0 to 49, and transparent elsewhere.
        Bitmap shape = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(shape).clipRect(0, 0, 50, 100);
        new Canvas(shape).drawRect(0, 0, 50, 100, new android.graphics.Paint());
        pip.setBitmapBackgroundBlured(solid(100, 100, Color.RED));
        pip.setBitmapMaskShape(shape);
        pip.setBitmapImage(solid(100, 100, Color.GREEN));
        // All four layers are given identity matrices, so each one lines up pixel for pixel with
        // the 100 × 100 frame.
        pip.setBitmapMaskImage(solid(100, 100, Color.TRANSPARENT));
        pip.setMatrixBackgroundBlured(new Matrix());
        pip.setMatrixMaskShape(new Matrix());
        pip.setMatrixImage(new Matrix());
        pip.setMatrixMaskImage(new Matrix());
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        pip.draw(new Canvas(frame));
        // Inside the shape the green image shows; outside it, at x = 80, the red blurred
        // background shows.
        assertEquals(Color.GREEN, frame.getPixel(20, 50));
        assertEquals(Color.RED, frame.getPixel(80, 50));

        // A drag from (10, 10) to (30, 25) must move the image by (20, 15).
        pip.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        pip.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        float[] values = new float[9];
        pip.getMatrixImage().getValues(values);
        assertEquals(20f, values[Matrix.MTRANS_X], 0f);
        assertEquals(15f, values[Matrix.MTRANS_Y], 0f);
    }

    @Test
    public void stickerModelMovesWithinItsViewAndTakesTouchesOnItsBitmap() {
        PIPView pip = new PIPView(app);
        // Laying out the view gives it a 500 × 500 size, which the sticker's bounds checks rely
        // on.
        pip.layout(0, 0, 500, 500);
        TextSticker sticker = new TextSticker(pip) { };
        sticker.contentBitmap = solid(100, 50, Color.BLUE);
        // One step right moves the sticker from 0 to 10.
        sticker.moveRight();
        assertEquals(10f, translateX(sticker), 0f);
        sticker.getMatrix().setTranslate(480, 0);
        // At x = 480 with a 100-pixel-wide bitmap, the sticker already reaches past 500. The test
        // expects a step to report it out of bounds and leave x at 480.
        sticker.moveRight();
        assertTrue(sticker.isOutOfBounds());
        assertEquals(480f, translateX(sticker), 0f);

        sticker.setAlpha(100);
        assertEquals(100, sticker.getAlpha());
        // The test expects an alpha of 10 to leave the value at 100.
        sticker.setAlpha(10);
        assertEquals(100, sticker.getAlpha());

        // The sticker now spans x 480 to 580 and y 0 to 50, so (520, 25) hits it and selects it.
        // (100, 300) misses, and the sticker is then unselected.
        assertTrue(sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 520, 25)));
        assertTrue(sticker.isSelected());
        assertFalse(sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300)));
        assertFalse(sticker.isSelected());
        Bitmap content = sticker.contentBitmap;
        // Releasing the sticker must recycle its content bitmap.
        sticker.release();
        assertTrue(content.isRecycled());
    }

    /**
     * The horizontal translation of the sticker's matrix.
     */
    private static float translateX(BaseStickerModel sticker) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }
}
