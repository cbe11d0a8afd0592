package app.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.soltara.editimage.activity.EditImageActivity;

/**
 * Saves the edited photo into the editor's output folder as SaveBitmapTask does (timestamped
 * name, "update_image" broadcast) and then hands it back: the activity's result carries the
 * file's path and title, and the activity closes.
 */
public class SaveImageTask extends SaveBitmapTask {

    public SaveImageTask(final Activity activity, Bitmap bitmap, String outputFolder) {
        // Mode 0: the file is written but not registered with the media store.
        super(activity, bitmap, 0, outputFolder);
        setOnSaveListener(new OnSaveListener() {
            @Override
            public void onSaved(String savedPath, String fileName) {
                Intent result = new Intent();
                result.putExtra(EditImageActivity.OUTPUT_PATH_KEY, savedPath);
                result.putExtra(EditImageActivity.OUTPUT_TITLE_KEY, fileName);
                // The result is set before finish so the caller receives it. On a failed save this
                // listener is not called, so the activity stays open with only the toast.
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
    }
}
