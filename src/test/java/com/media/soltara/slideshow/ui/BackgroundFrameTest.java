/*
 * Exercises the editor's background and frame tools end to end on a SlideshowHost's four images.
 * Each test starts at Home, picks two photos, and opens PreviewActivity from the intent Next
 * records. For the background screen, the test builds SelectBackgroundActivity from the intent the
 * editor started for a result, and feeds that screen's result back with receiveResult. Other tests
 * call BackgroundAdapter, BlurImageFragment, BlurUtils and BitmapLoader directly. The download
 * test redirects ServerConfig and MediaUtils' static online-check settings to a local HttpServer,
 * and tearDown puts them back.
 */
package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.FrameSpec;
import com.sun.net.httpserver.HttpServer;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import app.media.BackgroundAdapter;
import app.media.BackgroundImage;
import app.media.BitmapLoader;
import app.media.BlurUtils;
import app.media.ImagePickerFragment;
import app.media.MediaUtils;
import app.media.ServerConfig;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's background and frame tools, from Home: Home, picker, editor, then the tool.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundFrameTest {
    /**
     * Rebuilt before each test, which also resets the fake media store's images.
     */
    private SlideshowHost host;
    /**
     * Only the download test starts a server, so tearDown stops it only when one exists.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        host = new SlideshowHost();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // These fields are static and outlive the test, so they are set back to these values for
        // whichever test runs next.
        ServerConfig.baseUrl = "http://api.example:8080/";
        MediaUtils.onlineCheckHost = "8.8.8.8";
        MediaUtils.onlineCheckPort = 53;
    }

    /**
     * Picks two photos from Home and opens the editor that Next starts.
     */
    private PreviewActivity openEditor() {
        MainActivity home = host.openPicker();
        View screen = home.getWindow().getDecorView();
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        home.findViewById(R.id.tv_next).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible().get();
    }

    /**
     * Taps the editor's background tool and opens the screen it starts for a result.
     */
    private SelectBackgroundActivity openBackgrounds(PreviewActivity editor) {
        editor.findViewById(R.id.btn_background).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SelectBackgroundActivity screen = Robolectric.buildActivity(SelectBackgroundActivity.class, intent).setup().get();
        // The screen fills its list in the background; the wait ends once all 16 tiles are there.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rv_images)).getAdapter().getItemCount() == 16);
        return screen;
    }

    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress does not invoke onStopTrackingTouch, and the screen's listener needs it, so
        // it is called by hand as a finger lifting would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static Bitmap shown(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    private static void save(SelectBackgroundActivity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    /**
     * Hands the background screen's result back to the editor, as Android does when it closes.
     */
    private static void returnResult(PreviewActivity editor, SelectBackgroundActivity screen) {
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code and intent to the editor's result handling, keyed by
        // the intent the editor started.
        shadowOf(editor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void backgroundToolTakesAPhotoAndItsBlurIntoTheEditor() {
        PreviewActivity editor = openEditor();
        SelectBackgroundActivity screen = openBackgrounds(editor);
        // The editor opens the screen with a blur radius of 25.
        assertEquals(25, screen.getIntent().getIntExtra("key_radius_background", 0));

        // Tile 0 picks one of the user's photos.
        row(screen.getWindow().getDecorView(), R.id.rv_images, 0).findViewById(R.id.image_view).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        Fragment picker = screen.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        assertTrue(picker instanceof ImagePickerFragment);
        RecyclerView grid = picker.getView().findViewById(R.id.rv_images);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        tap(picker.getView(), R.id.rv_images, 4);
        screen.getSupportFragmentManager().executePendingTransactions();
        assertFalse(screen.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof ImagePickerFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_blur).getVisibility());

        Bitmap before = shown(screen);
        // Progress 9 becomes radius 10, as asserted below: the radius is progress plus one.
        slide(screen.findViewById(R.id.blur_seek_bar), 9);
        // Moving the bar replaces the shown bitmap with a new blurred one.
        assertNotSame(before, shown(screen));
        save(screen);
        returnResult(editor, screen);

        assertEquals(host.images[3], editor.backgroundPath);
        assertEquals(10, editor.radiusBlur);
    }

    @Test
    public void theAddTileWithoutAPathIsEnabledInARowThatShowedATileNotYetDownloaded() {
        SelectBackgroundActivity screen = openBackgrounds(openEditor());
        // The list as the screen makes it when the background folder is missing: no paths at all.
        BackgroundAdapter adapter = new BackgroundAdapter(screen, Arrays.asList(
                new BackgroundImage("", null, -1), new BackgroundImage("bg_1.jpg", null, R.drawable.bg1)), null);
        BackgroundAdapter.BackgroundViewHolder holder = adapter.onCreateViewHolder(screen.findViewById(R.id.rv_images), 0);
        adapter.onBindViewHolder(holder, 1);
        assertFalse(holder.itemView.findViewById(R.id.image_view).isEnabled());

        adapter.onBindViewHolder(holder, 0);
        assertTrue(holder.itemView.findViewById(R.id.image_view).isEnabled());
    }

    @Test
    public void blurImageFragmentReturnsTheGivenImageAndRadius() {
        SelectBackgroundActivity screen = openBackgrounds(openEditor());
        screen.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, BlurImageFragment.newInstance(host.images[3])).addToBackStack(null).commit();
        screen.getSupportFragmentManager().executePendingTransactions();
        View blur = screen.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
        // 64 is the width of the images FakeMediaStore writes, so the fragment shows this image at
        // full width.
        assertEquals(64, ((BitmapDrawable) ((ImageView) blur.findViewById(R.id.image_view)).getDrawable()).getBitmap().getWidth());

        // Progress 24 is the top of the bar and gives radius 25.
        slide(blur.findViewById(R.id.blur_seek_bar), 24);
        blur.findViewById(R.id.btn_apply).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(host.images[3], shadowOf(screen).getResultIntent().getStringExtra("background_image_path"));
        assertEquals(25, shadowOf(screen).getResultIntent().getIntExtra("radius_blur", 0));
    }

    @Test
    public void frameToolSetsTheFrameAndNoneClearsIt() {
        PreviewActivity editor = openEditor();
        View screen = editor.getWindow().getDecorView();
        editor.findViewById(R.id.btn_frame).performClick();
        RecyclerView frames = editor.findViewById(R.id.rv_frames);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(FrameSpec.getFrames().size(), frames.getAdapter().getItemCount());
        // Frame 3 shows no download overlay.
        assertEquals(View.GONE, row(screen, R.id.rv_frames, 3).findViewById(R.id.layout_download).getVisibility());

        row(screen, R.id.rv_frames, 3).findViewById(R.id.image_frame).performClick();
        assertEquals(3, editor.framePosition);
        // The chosen frame shows ic_switch and the others, such as the none tile at 0,
        // ic_switch_border.
        assertEquals(R.drawable.ic_switch, shadowOf(((ImageView) row(screen, R.id.rv_frames, 3).findViewById(R.id.iv_select)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_switch_border, shadowOf(((ImageView) row(screen, R.id.rv_frames, 0).findViewById(R.id.iv_select)).getDrawable()).getCreatedFromResId());

        row(screen, R.id.rv_frames, 0).findViewById(R.id.image_frame).performClick();
        // Tile 0 stands for no frame, stored as -1.
        assertEquals(-1, editor.framePosition);
    }

    @Test
    public void blurBarRunsFrom1To25AndSavingNothingKeepsTheEditorsBackground() {
        PreviewActivity editor = openEditor();
        editor.backgroundPath = host.images[0];
        SelectBackgroundActivity screen = openBackgrounds(editor);
        SeekBar bar = screen.findViewById(R.id.blur_seek_bar);
        assertEquals(24, bar.getMax());
        // The bar opens at progress 24, the editor's radius 25 minus one.
        assertEquals(24, bar.getProgress());
        slide(bar, 0);
        save(screen);
        // Progress 0 saves radius 1, the bottom of the 1 to 25 range.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("radius_blur", 0));

        // With no background in the editor and none picked, save returns RESULT_CANCELED, so the
        // editor keeps null and radius 25.
        editor.backgroundPath = null;
        screen = openBackgrounds(editor);
        save(screen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnResult(editor, screen);
        assertNull(editor.backgroundPath);
        assertEquals(25, editor.radiusBlur);
    }

    @Test
    public void blurSpreadsAnEdgeWiderAtAHigherRadiusAndKeepsTheSource() {
        Bitmap edge = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.WHITE);
        // The left 100 columns are black and the right 100 white, with the edge between x = 99 and
        // x = 100.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 20; y++) edge.setPixel(x, y, Color.BLACK);

        Bitmap soft = BlurUtils.blur(host.app, edge, 1, true);
        Bitmap wide = BlurUtils.blur(host.app, edge, 25, true);
        // x = 60 is 40 px left of the edge: radius 1 leaves it pure black, while radius 25 lets
        // white reach it.
        assertEquals(0, Color.red(soft.getPixel(60, 10)));
        assertTrue(Color.red(wide.getPixel(60, 10)) > 0);
        assertTrue(Color.red(soft.getPixel(100, 10)) < 255);
        // The source bitmap still has its hard edge, so blur writes to a new bitmap.
        assertEquals(Color.BLACK, edge.getPixel(99, 10));
        assertEquals(Color.WHITE, edge.getPixel(100, 10));
    }

    @Test
    public void aTurnedPhotoIsSampledForTheSidesItIsShownWith() throws Exception {
        File photo = new File(host.app.getCacheDir(), "turned.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Marks the square photo as turned 90 degrees, so its shown width and height are swapped.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Shown 100 wide and 400 high: a sample of 4 keeps the 400.
        assertEquals(400, BitmapLoader.decodeBitmap(photo.getPath(), 100, 400).getHeight());
    }

    @Test
    public void aTileDownloadsFromTheBaseUrlThenCanBeChosen() throws Exception {
        // Registers free storage so the download is not refused for lack of space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Port 0 makes the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bg_3.jpg", exchange -> {
            exchange.sendResponseHeaders(200, jpeg.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jpeg.toByteArray());
            }
        });
        server.start();
        ServerConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MediaUtils.onlineCheckHost = "127.0.0.1";
        // The socket is closed before use, so nothing listens on its port and the online check
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            MediaUtils.onlineCheckPort = closed.getLocalPort();
        }

        PreviewActivity editor = openEditor();
        SelectBackgroundActivity screen = openBackgrounds(editor);
        View root = screen.getWindow().getDecorView();
        // Before download, tile 3's image is disabled and only its download button acts.
        assertFalse(row(root, R.id.rv_images, 3).findViewById(R.id.image_view).isEnabled());

        // Offline: nothing is enqueued and the user is told.
        row(root, R.id.rv_images, 3).findViewById(R.id.btn_download).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NoInternetDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The server's port accepts connections, so the online check now succeeds.
        MediaUtils.onlineCheckPort = server.getAddress().getPort();
        row(root, R.id.rv_images, 3).findViewById(R.id.btn_download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download is enqueued off the main thread, so the test polls until the shadow has one
        // request.
        waitFor(() -> downloads.getRequestCount() == 1);
        // The animation shows while the download is pending.
        assertEquals(View.VISIBLE, row(root, R.id.rv_images, 3).findViewById(R.id.lottie_download).getVisibility());

        // The host's side of DownloadManager: fetch the file to its destination, then broadcast.
        // Robolectric numbers the requests from 0.
        DownloadManager.Request request = downloads.getRequest(0);
        // The tile's file name is appended to the base URL.
        assertEquals(ServerConfig.baseUrl + "bg_3.jpg", shadowOf(request).getUri().toString());
        File destination = new File(shadowOf(request).getDestination().getPath());
        destination.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
             OutputStream out = new FileOutputStream(destination)) {
            in.transferTo(out);
        }
        // Id 0 matches the first request, so the screen treats this broadcast as the end of this
        // download.
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.app.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());

        String path = MediaUtils.getBackgroundDirPath() + File.separator + "bg_3.jpg";
        assertTrue(new File(path).exists());
        View tile = row(root, R.id.rv_images, 3).findViewById(R.id.image_view);
        assertTrue(tile.isEnabled());
        tile.performClick();
        int pixel = shown(screen).getPixel(20, 15);
        // JPEG is lossy, so the magenta check uses loose bounds rather than an exact pixel value.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) > 200);
        save(screen);
        returnResult(editor, screen);
        // The editor receives the downloaded file's path in the background folder.
        assertEquals(path, editor.backgroundPath);
    }
}
