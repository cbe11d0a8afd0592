package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("start_home", true)).setup().get();
        main.findViewById(R.id.btn_photo_editor).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE, edit.requestCode);
        // A picked photo without a file of its own is edited from a copy.
        assertEquals(photo.length(), new File(edit.intent.getStringExtra("image_path")).length());
        assertEquals("LoveVideoMaker", new File(edit.intent.getStringExtra("output_folder")).getName());

        editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        idle();
        click(R.id.btn_save);
        waitUntil(editor::isFinishing);
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        List<ImageInfo> photos = VideoDraftDatabase.getInstance(main).getPhotos();
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0).path).isFile());
        assertEquals(new File(photos.get(0).path).getName(), photos.get(0).title + ".jpg");
    }
}
