/*
 * Drives the photo editor path from Home to a saved photo. A tap in the image grid starts
 * EditImageActivity for a result, and that activity is then built by hand from the captured
 * intent. After Save, the editor's result is handed back to MainActivity. The test then checks
 * that VideoDraftDatabase holds exactly one photo with a real file behind it.
 */
package com.media.soltara.slideshow.ui;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.host.FakeMediaStore;
import com.media.soltara.slideshow.host.SlideshowHost;
import com.soltara.editimage.EditorHarness;
import com.soltara.editimage.activity.EditImageActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import app.media.ImageInfo;
import app.media.VideoDraftDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorEntryTest extends EditorHarness {

    @Test
    public void homePicksPhotoEditsAndSavesItIntoTheUsersPhotos() throws Exception {
        // The fake store is installed before the activity starts, and `picked` is the path that
        // the editor intent must carry as image_path.
        FakeMediaStore.install();
        String picked = FakeMediaStore.addImage(new File(app.getFilesDir(), "DCIM"), "p.jpg", 1, 1_600_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("start_home", true)).setup().get();
        main.findViewById(R.id.btn_photo_editor).performClick();
        // Runs the transaction started by the button click at once, so rv_images exists when it is
        // looked up on the next line.
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView grid = main.findViewById(R.id.rv_images);
        // The grid fills later than the click, so the tap waits until the adapter has at least one
        // item.
        SlideshowHost.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        SlideshowHost.tap(main.getWindow().getDecorView(), R.id.rv_images, 1);

        // Robolectric records the launch instead of starting it. The captured intent is checked
        // for the request code, the picked path and an output folder named LoveVideoMaker.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE, edit.requestCode);
        assertEquals(picked, edit.intent.getStringExtra("image_path"));
        assertEquals("LoveVideoMaker", new File(edit.intent.getStringExtra("output_folder")).getName());

        // The editor is built from that same intent, so it receives the same image_path and
        // output_folder extras.
        editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        idle();
        click(R.id.btn_save);
        // Save finishes the editor, and only then are its result code and result intent final.
        waitUntil(editor::isFinishing);
        // receiveResult delivers the editor's result to MainActivity's onActivityResult under the
        // request code recorded for this intent, as a real return would.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        List<ImageInfo> photos = VideoDraftDatabase.getInstance(main).getPhotos();
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0).path).isFile());
        // The photo's title must be its file name without .jpg; for example, a file x.jpg needs
        // the title x.
        assertEquals(new File(photos.get(0).path).getName(), photos.get(0).title + ".jpg");
    }
}
