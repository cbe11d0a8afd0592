/*
 * Checks the editor activity through EditorHarness. It covers the photo's fitted size and saving a
 * timestamped JPEG with its title, path and broadcast. It also covers the exit confirmation on
 * back, back inside a tool, and recreation keeping one editor fragment and one back stack entry.
 */
package com.soltara.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AlertDialog;

import com.soltara.editimage.activity.EditImageActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.media.AdjustFragment;
import app.media.ImageEditorFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest extends EditorHarness {

    @Test
    public void editorShowsThePhotoFittedToTheScreenHeight() {
        openEditor();
        // BitmapLoader fits a wide photo to the screen height: 400x300 on a 470 px high screen.
        assertEquals(470, background().getHeight());
        // 470 / 300 scales the 400-wide photo to 400 × 470 / 300 ≈ 626.7, which truncates to 626.
        assertEquals(626, background().getWidth());
    }

    @Test
    public void saveWritesTimestampedJpegAndHandsItBack() throws Exception {
        openEditor();
        click(R.id.btn_save);
        // Saving ends with the activity finishing, and the result intent is read only after that.
        waitUntil(editor::isFinishing);

        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String title = result.getStringExtra(EditImageActivity.OUTPUT_TITLE_KEY);
        // The title must be Photo_, then eight digits, an underscore and six digits. It is also
        // the assertion message, so a failure shows the actual title.
        assertTrue(title, title.matches("Photo_\\d{8}_\\d{6}"));
        File saved = new File(result.getStringExtra(EditImageActivity.OUTPUT_PATH_KEY));
        // The file must sit in the harness's output folder, named as the title plus .jpg.
        assertEquals(new File(outputFolder, title + ".jpg"), saved);
        // The whole sticker view is saved, the photo inside it.
        assertEquals(((android.view.View) view(R.id.sticker_view)).getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The first broadcast sent must carry the update_image action.
        assertEquals("update_image", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void backAsksBeforeLeavingTheEditor() {
        openEditor();
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answering no keeps the editor open. The second dialog's message is then checked, and
        // answering yes finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.do_you_want_exit), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backInAToolClosesOnlyTheTool() {
        openEditor();
        click(R.id.button_adjust);
        assertTrue(screen() instanceof AdjustFragment);
        editor.onBackPressed();
        idle();
        assertTrue(screen() instanceof ImageEditorFragment);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void turningTheScreenKeepsOneEditor() {
        openEditor();
        // recreate rebuilds the activity as a configuration change does, and editor is switched to
        // the new instance. A duplicated editor fragment would show up as a count above 1.
        editor = controller.recreate().get();
        idle();
        assertTrue(screen() instanceof ImageEditorFragment);
        assertEquals(1, editor.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ImageEditorFragment).count());
        assertEquals(1, editor.getSupportFragmentManager().getBackStackEntryCount());
    }
}
