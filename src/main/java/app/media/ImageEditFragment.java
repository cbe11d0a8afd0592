/*
 * Lets the user edit one image. It loads the file named by the crop_image argument, fitted to the
 * screen through BitmapLoader, then turns, mirrors and crops it. Each operation replaces the
 * bitmap field with a new bitmap and shows it, so the field holds all edits so far, and turns and
 * top-bottom flips also update a running rotation value. Cropping goes through a CropFragment
 * added to the back stack, which reports back via onImageCropped. With a listener set, turns and
 * flips send previews, and save hands over the bitmap, the rotation and a copy, then closes the
 * screen.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltara.editimage.activity.EditImageActivity;
import com.google.android.gms.ads.AdView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.ByteArrayOutputStream;

public class ImageEditFragment extends BaseEditFragment implements View.OnClickListener,
        CropFragment.CropListener {

    private String imagePath;


    /**
     * Rebuilt for each turn or flip, then pointed at the view's image matrix. It is never applied
     * at save.
     */
    private Matrix matrix = new Matrix();
    private ImageView rotateLeftIcon;
    private ImageView rotateRightIcon;
    private ImageView flipRightIcon;
    private ImageView flipTopIcon;

    /**
     * Posts the 100 ms resets of pressed icons.
     */
    private Handler handler = new Handler();
    /**
     * Set only by newInstance. When it is null, save passes nothing on and does not close the
     * screen, and no previews are sent.
     */
    private EditResultListener resultListener;
    /**
     * The current edited image; each operation swaps in a new bitmap.
     */
    private Bitmap bitmap;
    private AdView adView;
    /**
     * Running degrees: -90 per left turn, +90 per right turn, and plus or minus 180 per top-bottom
     * flip. Left-right flips leave it unchanged.
     */
    private float rotation = 0;

    private ImageView editImageView;

    private DisplayMetrics metrics;
    private ImageView cropIcon;

    /**
     * Receives the edited bitmap and the accumulated rotation when save is pressed, then the bitmap
     * to save; each turn, flip and crop is shown to it as a preview.
     */
    public interface EditResultListener {
        void onEditResult(Bitmap bitmap, float rotation);

        /**
         * Both defaults do nothing, so a listener may implement only onEditResult.
         */
        default void onSaveBitmap(Bitmap bitmap) {
        }

        default void onBitmapPreview(Bitmap bitmap) {
        }
    }

    /**
     * Turns the bitmap 90 degrees clockwise. createBitmap sizes the result from the turned bounds,
     * so 1080x1440 becomes 1440x1080. Unlike the flips, the full bitmap is shown.
     */
    private void rotateRight() {
        // A fresh matrix per turn, because earlier turns are already in the pixels.
        matrix = new Matrix();
        matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        editImageView.setImageBitmap(bitmap);
        // After this, matrix is the view's display matrix.
        matrix = editImageView.getImageMatrix();
        matrix.set(matrix);
    }

    /**
     * Shows the pressed drawable for one control and restores the normal one after 100 ms. Codes 1
     * to 5 are crop, rotate left, rotate right, flip left and flip top; any other code does
     * nothing.
     */
    private void showPressedIcon(int control) {

        switch (control) {
            case 1:
                cropIcon.setImageResource(R.drawable.ic_edit_crop_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropIcon.setImageResource(R.drawable.ic_edit_crop);
                    }
                }, 100);
                break;
            case 2:
                rotateLeftIcon.setImageResource(R.drawable.ic_edit_rotate1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateLeftIcon.setImageResource(R.drawable.ic_edit_rotate1);
                    }
                }, 100);
                break;
            case 3:
                rotateRightIcon.setImageResource(R.drawable.ic_edit_rotate2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateRightIcon.setImageResource(R.drawable.ic_edit_rotate2);
                    }
                }, 100);
                break;
            case 4:
                flipRightIcon.setImageResource(R.drawable.ic_edit_flip1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipRightIcon.setImageResource(R.drawable.ic_edit_flip1);
                    }
                }, 100);

                break;

            case 5:
                flipTopIcon.setImageResource(R.drawable.ic_edit_flip2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipTopIcon.setImageResource(R.drawable.ic_edit_flip2);
                    }
                }, 100);
                break;
        }
    }

    private void flipLeftRight() {
        matrix = new Matrix();
        // A mirror in y followed by a 180-degree turn nets out to a left-right mirror, mapping (x,
        // y) to (-x, y) about the center.
        matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // The view gets a square copy whose side is the first value from
        // DisplayUtil.getScreenSize.
        int[] screenSize= DisplayUtil.getScreenSize(activity);

        // only the displayed copy is resized; the edited bitmap keeps its size
        Bitmap scaled =   BitmapLoader.resize(bitmap,screenSize[0],screenSize[0]);
        editImageView.setImageBitmap(scaled);
        matrix = editImageView.getImageMatrix();
        matrix.set(matrix);
    }

    private void flipTopBottom() {
        matrix = new Matrix();
        // A mirror in x followed by a 180-degree turn nets out to a top-bottom mirror, mapping (x,
        // y) to (x, -y) about the center.
        matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);

        int[] screenSize= DisplayUtil.getScreenSize(activity);

        Bitmap scaled =   BitmapLoader.resize(bitmap,screenSize[0],screenSize[0]);
        editImageView.setImageBitmap(scaled);
        matrix = editImageView.getImageMatrix();
        matrix.set(matrix);
    }

    /**
     * Same as rotateRight but with -90, a counter-clockwise turn that swaps the sides the same
     * way.
     */
    private void rotateLeft() {
        matrix = new Matrix();
        matrix.postRotate(-90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        editImageView.setImageBitmap(bitmap);
        matrix = editImageView.getImageMatrix();
        matrix.set(matrix);
    }


    /**
     * With arguments present, reads the path under crop_image and replaces any bitmap given to
     * newInstance with the file fitted to the screen. Without arguments, the given bitmap is shown
     * as it is. editImageView must already be set by initViews.
     */
    public void loadImage() {

        if (getArguments() != null) {
            imagePath = getArguments().getString("crop_image", null);


            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
            // If loading fails this is null, and the view shows nothing.
            bitmap = bitmapLoader.loadBitmap(imagePath, metrics.widthPixels, metrics.heightPixels);
        }
        editImageView.setImageBitmap(bitmap);
    }
    /**
     * Scales so the side that overflows the screen most matches the screen, with the other side in
     * proportion; smaller images are scaled up. On 1080x1920, a 2000x1000 crop gives 1080x540 and
     * a 1000x3000 crop gives 640x1920.
     */
    public Bitmap scaleToScreen(Bitmap croppedImage) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float widthRatio = (float) croppedImage.getWidth() / metrics.widthPixels;
        float heightRatio = (float) croppedImage.getHeight() /metrics.heightPixels;

        Bitmap scaledImage = null;

        // Integer math truncates the derived side, so 1080*1001/2000 gives 540.
        if (widthRatio > heightRatio) {
            scaledImage = Bitmap.createScaledBitmap(croppedImage,
                    metrics.widthPixels,
                    (metrics.widthPixels * croppedImage.getHeight())
                            / croppedImage.getWidth(),
                    false);
        } else {

            scaledImage = Bitmap.createScaledBitmap(croppedImage,
                    (metrics.heightPixels * croppedImage.getWidth())
                            / croppedImage.getHeight(),
                    metrics.heightPixels,
                    false);
        }
        return scaledImage;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_crop) {
            showPressedIcon(1);
            // The crop screen goes on top of this one and receives the current bitmap, with this
            // fragment as its listener.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.containerFrag,
                            CropFragment.newInstance(bitmap, this))
                    .addToBackStack(CropFragment.class.getSimpleName())
                    .commit();
        } else if (id == R.id.btn_rotate_left) {
            showPressedIcon(2);
            rotateLeft();
            // Rotation is tracked after the pixels change and passed to onEditResult at save.
            rotation -= 90;
        } else if (id == R.id.btn_rotate_right) {
            showPressedIcon(3);
            rotateRight();
            rotation += 90;
        } else if (id == R.id.btn_flip_left) {
            showPressedIcon(4);
            flipLeftRight();
        } else if (id == R.id.btn_flip_top) {
            showPressedIcon(5);
            flipTopBottom();

            // From 0 the flip adds 180. Any other value drops by 180, so 180 becomes 0 and 90
            // becomes -90.
            if (rotation == 0) {
                rotation += 180;
            } else {
                rotation -= 180;
            }

        } else if (id == R.id.btn_edit_exit) {
            // Exit pops this fragment without telling the listener.
            getActivity().getSupportFragmentManager().popBackStack();

        } else if (id == R.id.btn_edit_save) {

            // The turns, flips and crop are already in bitmap; matrix is the view's display fit,
            // which is not applied to the bitmap handed to the listener.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    null, true);

            Bundle bundle = new Bundle();
            bundle.putString("fun_fragment", "EDIT");

            if (resultListener != null) {
                resultListener.onEditResult(bitmap, rotation);
                // The save recycles what it is given; the editor keeps showing bitmap.
                resultListener.onSaveBitmap(bitmap.copy(bitmap.getConfig(), false));
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        // Turns and flips push a preview here; a crop sends its preview from onImageCropped
        // instead.
        if (resultListener != null && (id == R.id.btn_rotate_left || id == R.id.btn_rotate_right
                || id == R.id.btn_flip_left || id == R.id.btn_flip_top)) {
            resultListener.onBitmapPreview(bitmap);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the container attaches it.
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before loadImage, which sets the image on editImageView.
        initViews(view);
        loadImage();

    }

    /**
     * The listener and bitmap go straight into fields rather than args; loadImage replaces the
     * bitmap when args are present.
     */
    public static ImageEditFragment newInstance(final Bundle args,
                                                final EditResultListener resultListener, Bitmap bitmap) {
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.resultListener = resultListener;
        fragment.bitmap = bitmap;
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void onReset() {
    }
/**
 * Pops the crop screen, then replaces the bitmap with the crop scaled to the screen and sends it
 * as a preview.
 */
@Override
public void onImageCropped(Bitmap bitmap) {
    getActivity().getSupportFragmentManager().popBackStack();
    this.bitmap = scaleToScreen(bitmap);
    editImageView.setImageBitmap(this.bitmap);
    if (resultListener != null) resultListener.onBitmapPreview(this.bitmap);
}
    /**
     * Clicks land on the btn_ ids, while pressed states show on the separate img_edit_ icons.
     */
    private void initViews(View view) {
        editImageView = view.findViewById(R.id.img_edit);
        cropIcon = view.findViewById(R.id.img_edit_crop);
        rotateLeftIcon = view.findViewById(R.id.img_edit_rotateL);
        rotateRightIcon = view.findViewById(R.id.img_edit_rotateR);
        flipRightIcon = view.findViewById(R.id.img_edit_flipR);
        flipTopIcon = view.findViewById(R.id.img_edit_flipT);
        (view.findViewById(R.id.btn_crop)).setOnClickListener(this);
        (view.findViewById(R.id.btn_rotate_left)).setOnClickListener(this);
        (view.findViewById(R.id.btn_rotate_right)).setOnClickListener(this);
        (view.findViewById(R.id.btn_flip_left)).setOnClickListener(this);
        (view.findViewById(R.id.btn_flip_top)).setOnClickListener(this);
        (view.findViewById(R.id.btn_edit_exit)).setOnClickListener(this);
        (view.findViewById(R.id.btn_edit_save)).setOnClickListener(this);
    }

    /**
     * Inserts the bitmap into the MediaStore image collection with the title Title and parses the
     * returned string as a Uri.
     */
    public Uri saveImageToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

}//end of class
