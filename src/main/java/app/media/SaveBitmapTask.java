/*
 * Saves a bitmap as a timestamped JPEG on a background thread while a progress dialog is showing,
 * then reports the outcome on the UI thread. The constructor builds the dialog and onPreExecute
 * shows it. doInBackground writes the file and broadcasts "update_image" if the save worked.
 * onPostExecute dismisses the dialog, releases the bitmap, and then either calls the listener or
 * shows a failure toast. The saved, savedPath and fileName fields carry results from the
 * background step to the UI step.
 */
package app.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
    private String savedPath;
    private String fileName;
    /**
     * Stays false when the bitmap is null or no output file is produced, and then onPostExecute
     * shows the failure toast.
     */
    private boolean saved;
    private Bitmap bitmap;
    private Context context;
    private int saveMode = 0;
    private final ProgressDialog progressDialog;
    private String directory;
    private com.bsoft.core.CoreHelper coreHelper;
    private OnSaveListener listener;

    public SaveBitmapTask(Context context, Bitmap bitmap, int saveMode, String directory) {
        this.saveMode = saveMode;
        this.context = context;
        this.bitmap = bitmap;
        this.directory = directory;
        progressDialog = DialogHelper.createProgressDialog(this.context, this.context.getResources().getString(R.string.Please));
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (bitmap != null) {
            saved = saveBitmap(bitmap);
        }

        if (saved) {
            context.sendBroadcast(new Intent("update_image"));
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (bitmap != null) {
            // Runs in both outcomes, so the bitmap goes to BitmapLoader.releaseBitmap even when
            // saving failed.
            BitmapLoader.releaseBitmap(bitmap);
        }

        if (saved) {
            if (listener != null) {
                listener.onSaved(savedPath, fileName);
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean saveBitmap(Bitmap bitmap) {
        File file = createOutputFile();
        if (file != null) {
            MediaUtils.saveBitmapToFile(file, bitmap);
            // Mode 1 also registers the saved image with the media store
            if (saveMode == 1) {
                MediaUtils.insertImageToMediaStore(context, new ImageInfo(0, fileName, file.getAbsolutePath(), System.currentTimeMillis()));
            }
            // Set only on this path, so the listener only ever receives a path after a file was
            // produced.
            this.savedPath = file.getAbsolutePath();
            return true;
        }
        return false;
    }

    public File createOutputFile() {
        // Names have second resolution, in the form Photo_ followed by eight date digits, an
        // underscore and six time digits. Two saves within the same second therefore get the same
        // name.
        fileName = "Photo_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fullPath = directory + File.separator + fileName + ".jpg";
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (TextUtils.isEmpty(fullPath)) {
            return null;
        }
        return new File(fullPath);
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public interface OnSaveListener {
        void onSaved(String savedPath, String fileName);
    }

}
