/*
 * Runs a photo editor screen. It loads an input image scaled to the screen, shows it in a preview,
 * and lets tool panels pushed into the container_edit_photo area change it by handing a new bitmap
 * back through listener callbacks. Each returned bitmap becomes currentBitmap and is appended to a
 * bounded history that undo and reset use, and index 0 of that history is always the loaded
 * original. Text and sticker items sit in a CollageView above the preview and are edited in place
 * through callbacks that act on the view's current item. On save, the current bitmap and every
 * collage item are drawn into one full-size bitmap and written by SaveBitmapTask, and the saved
 * path and title are returned to the calling activity as its result.
 */
package com.media.soltara.slideshow.ui.editimage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.filter.FilterFragment;
import com.media.soltara.slideshow.ui.ExitDialogFragment;
import app.media.StickerListFragment;
import com.media.soltara.slideshow.ui.editimage.text.BaseCollageItem;
import com.media.soltara.slideshow.ui.editimage.text.CollageView;
import com.media.soltara.slideshow.ui.editimage.text.StickerImageView;
import com.media.soltara.slideshow.ui.editimage.text.TextStickerView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.MvAdjustFragment;
import app.media.StickerAdapter;
import app.media.AssetRegistry;
import app.media.BitmapLoader;
import app.media.DisplayUtil;
import app.media.StickerFragment;
import app.media.ImageEditFragment;
import app.media.FlaresFragment;
import app.media.FontAdapter;
import app.media.Logger;
import com.media.soltara.slideshow.ui.editimage.MenuAdapter;
import app.media.OverlayEditFragment;
import app.media.OnPatternClickListener;
import app.media.SaveBitmapTask;
import app.media.StickerOpacityFragment;
import com.media.soltara.slideshow.ui.editimage.StickerInfo;
import com.media.soltara.slideshow.ui.editimage.TextInfo;
import app.media.TextInputFragment;
import app.media.TextInputHost;

/**
 * Serves as the listener for each tool panel it opens, for the collage items it adds and for the
 * save task, so many of its methods are callbacks invoked by other components; they read or
 * replace the shared currentBitmap, bitmapHistory and the collageView's current item.
 */
public class MvEditFragment extends Fragment
        implements View.OnClickListener, MenuAdapter.OnMenuClickListener,
        FlaresFragment.OnSaveListener, OverlayEditFragment.OnBitmapChangeListener,
        FilterFragment.FilterCallback, MvAdjustFragment.SaveListener,
        ImageEditFragment.EditResultListener, TextInputFragment.TextInputListener,
        TextMenuFragment.TextMenuCallback,
        BaseCollageItem.OnItemActionListener,
        FontAdapter.OnFontSelectListener, OnPatternClickListener,
        TextInputHost.TextInputListener,
        StickerAdapter.OpacityListener, ExitDialogFragment.ExitListener,
        SaveBitmapTask.OnSaveListener
{


    private static final String TAG = MvEditFragment.class.getSimpleName();
    /**
     * These constants are the bottom menu positions. Positions 0 to
     * 6 must keep the order of buildMenuItems: flare, overlay, filter, adjust, edit, text,
     * sticker.
     */
    private static final int MENU_FLARE = 0;
    private static final int MENU_OVERLAY = 1;
    private static final int MENU_FILTER = 2;
    private static final int MENU_ADJUST = 3;
    private static final int MENU_EDIT = 4;
    private static final int MENU_TEXT = 5;
    private static final int MENU_STICKER = 6;

    private RecyclerView bottomMenuView;
    private ImageView previewImage;

    private String outputFolderPath;
    /**
     * Set only in onViewCreated and never reassigned, so reset can always return to it.
     */
    private Bitmap originalBitmap;
    /**
     * Latest edited image: the one in the preview, the one handed to each tool panel, and the base
     * layer and size of the saved output.
     */
    private Bitmap currentBitmap;


    // text list
    private ArrayList<TextStickerView> textItems;
    private MenuAdapter menuAdapter;
    private String inputPath;
    private StickerImageView collageSnapshot;
    /**
     * Holds the text and sticker items drawn over the preview; its on-screen width sets the scale
     * used when those items are rendered into the full-size bitmap.
     */
    private CollageView collageView;
    /**
     * Cleared and refilled on every renderCollage call with each sticker's bitmap, scaled matrix
     * and alpha.
     */
    private ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
    private ArrayList<TextInfo> textInfos = new ArrayList<>();
    /**
     * Undo stack of edited bitmaps; index 0 holds the original, and the last entry equals
     * currentBitmap after every push, undo or reset.
     */
    private List<Bitmap> bitmapHistory = new ArrayList<>();
    private EditText inputEditText;
    /**
     * This value is passed unchanged to every SaveBitmapTask. Both save paths use it.
     */
    private int saveQuality;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them, which is
     * why arguments go through newInstance; saveQuality starts at 0 and is passed as is to every
     * save.
     */
    public MvEditFragment()
    {
        textItems = new ArrayList<>();
        saveQuality = 0;
    }

    /**
     * The two bundle keys written here are the ones onViewCreated reads back, so renaming either
     * one means changing both places.
     */
    public static MvEditFragment newInstance(String inputImagePath, String outputFolderPath) {
        Bundle bundle = new Bundle();
        bundle.putString("key_input_image_path", inputImagePath);
        bundle.putString("key_output_folder_path", outputFolderPath);
        MvEditFragment fragment = new MvEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // View bindings
    private void bindViews(View view)
    {
        bottomMenuView = view.findViewById(R.id.recycle_menu_bottom);
        previewImage = view.findViewById(R.id.img_container_collage);
        collageView = view.findViewById(R.id.collage_view_mv);
    }

    private void bindClickListeners(View view) {
        // All four header buttons route to onClick, which picks the action by view id.
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_save_photo).setOnClickListener(this);
        view.findViewById(R.id.btn_undo).setOnClickListener(this);
        view.findViewById(R.id.btn_reset).setOnClickListener(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState)
    {
        // The layout must contain every id looked up in bindViews and bindClickListeners;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_edit_image_mv, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are expected from newInstance; a fragment created without them throws a
        // NullPointerException here.
        inputPath = getArguments().getString("key_input_image_path");
        outputFolderPath = getArguments().getString("key_output_folder_path");
        // Views are bound first because setupMenu and setPreviewBitmap use the fields set here.
        bindViews(view);
        bindClickListeners(view);
        setupMenu();
        BitmapLoader bitmapLoader = new BitmapLoader(requireActivity());
        int screenWidth = DisplayUtil.getScreenSize(requireActivity())[0];
        int screenHeight = DisplayUtil.getScreenSize(requireActivity())[1];
        originalBitmap = bitmapLoader.loadBitmap(inputPath, screenWidth, screenHeight);
        currentBitmap = originalBitmap;
        // Pushing the original makes it history entry 0, which pushHistory keeps and undo never
        // goes below.
        pushHistory(currentBitmap);
        setPreviewBitmap(currentBitmap);

        // Register stickers
        Map<String, List<String>> categories = new HashMap<>();
        // Registers five categories under the keys sticker1 to sticker5; the MENU_STICKER branch
        // of onMenuItemClick reads these keys back and takes the first path of each.
        for (int i = 1; i <= 5; i++) {
            List<String> paths = buildStickerPaths(i);
            String key = "sticker" + i;
            categories.put(key, paths);
        }
        AssetRegistry.registerCategories(categories);
    }


    /**
     * Wires the bottom strip as one horizontal row whose adapter reports taps to this fragment's
     * onMenuItemClick by list position.
     */
    private void setupMenu(){
        List<EditMenuItem> menuItems = buildMenuItems();
        menuAdapter = new MenuAdapter(requireContext(),menuItems,false);
        menuAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        bottomMenuView.setLayoutManager(layoutManager);
        bottomMenuView.setAdapter(menuAdapter);
    }

    private List<EditMenuItem> buildMenuItems() {
        List<EditMenuItem> items = new ArrayList<>();
        items.add(new EditMenuItem(getString(R.string.flare), R.drawable.ic_flare));
        items.add(new EditMenuItem(getString(R.string.overlay), R.drawable.ic_overlay));
        items.add(new EditMenuItem(getString(R.string.filter), R.drawable.ic_filter));
        items.add(new EditMenuItem(getString(R.string.adjust), R.drawable.ic_adjust));
        items.add(new EditMenuItem(getString(R.string.edit), R.drawable.ic_edit_pt_2));
        items.add(new EditMenuItem(getString(R.string.text), R.drawable.ic_text));
        items.add(new EditMenuItem(getString(R.string.sticker), R.drawable.ic_sticker));
        return items;
    }

    /**
     * Asks before discarding every image edit; on OK the preview, currentBitmap and history all go
     * back to the original alone, while Cancel leaves everything as it was.
     */
    private void confirmReset(@Nullable String dialogMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int btnId) {
                previewImage.setImageBitmap(originalBitmap);
                currentBitmap = originalBitmap;
                if (bitmapHistory != null) {
                    bitmapHistory.clear();
                    bitmapHistory.add(currentBitmap);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    // Keeps the first (original) bitmap and at most six entries in total
    private void pushHistory(Bitmap bitmap) {
        // Dropping index 1 rather than 0 keeps the original: with [orig, a, b, c, d, e], pushing f
        // gives [orig, b, c, d, e, f].
        if (bitmapHistory.size() >= 6) {
            bitmapHistory.remove(1);
        }
        bitmapHistory.add(bitmap);
    }

    private void setPreviewBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                showExitDialog();
                break;
            case R.id.btn_undo:
                // Undo needs the original plus at least one edit. Example: [orig, a, b] shows a
                // and leaves [orig, a]; a second undo shows orig and leaves [orig], after which
                // undo does nothing.
                if (bitmapHistory == null || bitmapHistory.size() < 2) break;
                currentBitmap = bitmapHistory.get(bitmapHistory.size() - 2);
                setPreviewBitmap(currentBitmap);
                // The last entry is removed only after its predecessor is shown, so the tail of
                // the history keeps matching currentBitmap.
                bitmapHistory.remove(bitmapHistory.size() - 1);
                break;
            case R.id.btn_reset:
                // Reset is offered only when there is an edit to discard.
                if (bitmapHistory != null && bitmapHistory.size() > 1) {
                    confirmReset(getString(R.string.return_default));
                }
                break;
            case R.id.btn_save_photo:
                // renderCollage is evaluated here on the calling thread before the task is built;
                // the task's result arrives in onSaved(String, String).
                SaveBitmapTask task = new SaveBitmapTask(getActivity(),
                        renderCollage(), saveQuality, outputFolderPath);
                task.setOnSaveListener(MvEditFragment.this);
                task.execute();
                break;
        }
    }

    /**
     * Builds the output image: a new ARGB_8888 bitmap the size of currentBitmap, with
     * currentBitmap drawn at the origin and then each collage item drawn in list order, so later
     * items appear on top. Each item's on-screen matrix is scaled by getCollageScale so positions
     * and sizes measured in the view map onto the full-size bitmap. Sticker details are recorded
     * in stickerInfos and text details in textInfos along the way.
     */
    private Bitmap renderCollage() {
        List<BaseCollageItem> items = collageView.getListItem();
        collageSnapshot = new StickerImageView(collageView);
        stickerInfos.clear();

        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Bitmap resultBitmap = Bitmap.createBitmap(currentBitmap.getWidth(),
                currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // Adds bitmap filtering to every draw on this canvas, so item bitmaps drawn under scaling
        // are smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        // The base image is drawn before any sticker changes the shared paint's alpha, so it is
        // drawn at full paint alpha.
        canvas.drawBitmap(currentBitmap, 0f, 0f, paint);

        for (int i = 0; i < items.size(); i++) {
            BaseCollageItem item = items.get(i);
            if (item instanceof StickerImageView) {
                stickerInfos.add(new StickerInfo(item.getBitmap(),
                        scaleMatrixAround(item.getMatrix(), getCollageScale()),
                        ((StickerImageView) item).getAlpha()));

                // The same paint is reused for all stickers, so its alpha is set again before each
                // sticker is drawn.
                paint.setAlpha(((StickerImageView) item).getAlpha());
                canvas.drawBitmap(item.getBitmap(),
                        scaleMatrixAround(item.getMatrix(), getCollageScale()), paint);
            } else if (item instanceof TextStickerView) {
                textInfos.add(new TextInfo(item.getBitmap(),
                        scaleMatrixAround(item.getMatrix(), getCollageScale()),
                        ((TextStickerView) item).getTextPaint()));

                // Only the color, typeface and shader are copied from the item's own paint into
                // the local paint used to draw its bitmap.
                textPaint.setColor(((TextStickerView) item).getTextPaint().getColor());
                textPaint.setTypeface(((TextStickerView) item).getTextPaint().getTypeface());
                textPaint.setShader(((TextStickerView) item).getTextPaint().getShader());
                canvas.drawBitmap(item.getBitmap(),
                        scaleMatrixAround(item.getMatrix(), getCollageScale()), textPaint);
            }
        }
        return resultBitmap;
    }

    // Scales the matrix and moves its translation by the same factor
    private Matrix scaleMatrixAround(Matrix matrix, float scale) {
        // Works on a copy, so the item's on-screen matrix is left unchanged.
        Matrix newMatrix = new Matrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        float tx = values[Matrix.MTRANS_X];
        float ty = values[Matrix.MTRANS_Y];
        // Example with scale 2: a unit-scale matrix translated by (100, 50) becomes scale 2
        // translated by (200, 100); preScale doubles the size but keeps the translation, and the
        // added translate of (tx*scale - tx, ty*scale - ty) = (100, 50) moves it the rest of the
        // way.
        newMatrix.preScale(scale, scale);
        Matrix translate = new Matrix();
        translate.setTranslate(tx * scale - tx, ty * scale - ty);
        newMatrix.postConcat(translate);
        return newMatrix;
    }

    /**
     * Ratio of the bitmap's width to the collage view's width, e.g. 1080 / 540 = 2.0, applied to
     * both axes; float division by a width of 0 gives Infinity rather than throwing.
     */
    private float getCollageScale() {
        return currentBitmap.getWidth() * 1.0f / collageView.getWidth();
    }

    public void showExitDialog() {
        // Shown through the activity's fragment manager; choosing to exit calls back onExit, which
        // closes the activity without setting a result here.
        ExitDialogFragment dialog = ExitDialogFragment.newInstance(this);
        dialog.show(requireActivity().getSupportFragmentManager(),
                ExitDialogFragment.class.getSimpleName());
    }

    @Override
    public void onExit() {
        requireActivity().finish();
    }

    @Override
    public void onDelete(BaseCollageItem item) {
        // Closes the panel found in the container only when it matches the deleted item's type:
        // the opacity panel for a sticker or the text menu for text.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
        if (item instanceof StickerImageView) {
            if (fragment instanceof StickerOpacityFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (item instanceof TextStickerView) {
            if (fragment instanceof TextMenuFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onTouchOutside(BaseCollageItem item) {
        // Uses the same rule as onDelete: touching outside an item closes its matching panel if
        // that panel is the one found in the container.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
        if (item instanceof StickerImageView) {
            if (fragment instanceof StickerOpacityFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (item instanceof TextStickerView) {
            if (fragment instanceof TextMenuFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Adds the text menu with this fragment as all three of its callback arguments and puts it on
     * the back stack, so Back removes it.
     */
    private void openTextMenu() {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit)
                .add(R.id.container_edit_photo,
                        TextMenuFragment.newInstance(R.id.collage_view_mv, this, this, this))
                .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onEditClick(BaseCollageItem item) {
        if (item instanceof TextStickerView) {
            openTextInput(((TextStickerView) item).getText(), true);
        }
    }

    @Override
    public void onTap(BaseCollageItem item, boolean isDoubleTap) {
        // Decides which panel a tap on a collage item opens.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
        if (item instanceof StickerImageView) {
            // A sticker tap closes the sticker picker if it is showing and then opens the opacity
            // panel seeded with the item's alpha; if the opacity panel is already showing, nothing
            // is added, so repeated taps never stack copies.
            if (fragment instanceof StickerFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof StickerOpacityFragment) {
                return;
            }
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                            R.anim.menu_pop_exit)
                    .add(R.id.container_edit_photo,
                            StickerOpacityFragment.newInstance(collageView,
                                    ((StickerImageView) item).getAlpha(), this))
                    .addToBackStack(StickerOpacityFragment.class.getSimpleName()).commit();
        } else if (item instanceof TextStickerView) {
            // A text tap opens the text menu only if it is not already the fragment in the
            // container.
            if (fragment instanceof TextMenuFragment) return;
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                            R.anim.menu_pop_exit)
                    .add(R.id.container_edit_photo,
                            TextMenuFragment.newInstance(R.id.collage_view_mv, this,
                                    this, this))
                    .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onSaved(String path, String title) {
        Logger.d(TAG,
                "onSaveSuccess: path: " + path + "   title   " + title);
        // The save can finish after the fragment has been detached; requireActivity would throw in
        // that state, so nothing is done.
        if (isAdded()) {
            Intent intent = new Intent();
            intent.putExtra("key_image_output_path", path);
            intent.putExtra("key_image_output_title", title);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        }
    }

    @Override
    public void onDragMove(BaseCollageItem item) {
    }

    @Override
    public void onDragEnd(BaseCollageItem item) {
    }

    @Override
    public void applyFilteredBitmap(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        setPreviewBitmap(currentBitmap);
    }

    @Override
    public void onFlaresSaved(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        setPreviewBitmap(currentBitmap);
    }

    @Override
    public void onSaved(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        setPreviewBitmap(currentBitmap);
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        setPreviewBitmap(currentBitmap);
    }

    @Override
    public void onEditResult(Bitmap bitmap, float rotation) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        setPreviewBitmap(currentBitmap);
    }

    @Override
    public void onSaveBitmap(Bitmap bitmap) {
        SaveBitmapTask task = new SaveBitmapTask(getActivity(), bitmap, saveQuality, outputFolderPath);
        task.setOnSaveListener(this);
        task.execute();
    }

    @Override
    public void onBitmapPreview(Bitmap bitmap) {
    }

    /**
     * Applies to the current item, which must be a sticker; the stored alpha is the reported value
     * plus 20, so 0 becomes 20 and 100 becomes 120.
     */
    @Override
    public void onOpacityChanged(int alpha) {
        ((StickerImageView) collageView.getCurrentItem()).setAlpha(alpha + 20);
        collageView.invalidate();
    }

    /**
     * Turns the chosen asset image into a texture for the current text item, repeated in both
     * directions; it replaces any earlier shader until onTextColorChanged clears it.
     */
    @Override
    public void onPatternClick(String assetPath) {
        Bitmap shaderBitmap = BitmapLoader.load(getResources(), assetPath);
        BitmapShader bitmapShader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        ((TextStickerView) collageView.getCurrentItem()).setShader(bitmapShader);
        collageView.invalidate();
    }

    /**
     * Called when the input panel confirms. Empty text only shows a toast; otherwise the text menu
     * opens and a new white text item is added. The text must be non-null, because isEmpty is
     * called on it.
     */
    @Override
    public void onTextSaved(String text) {
        if (text.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.must_no_be_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            openTextMenu();
            addTextItem(text);
        }
        // Runs in both branches; hideKeyboardFor returns at once for a null EditText.
        hideKeyboardFor(inputEditText);
    }

    /**
     * Replaces the text of the current item, which must be a TextStickerView.
     */
    @Override
    public void onTextEdited(String text) {
        ((TextStickerView) collageView.getCurrentItem()).setText(text);
    }

    @Override
    public void onTextColorChanged(int color) {
        // The catch absorbs a NullPointerException, such as when there is no current item; the
        // type check stops a selected sticker from being cast to a text item.
        try {
            if (collageView.getCurrentItem().getType() != BaseCollageItem.ItemType.TEXT) return;
            TextStickerView textItem = (TextStickerView) collageView.getCurrentItem();
            // The shader is cleared because a texture set by onPatternClick would otherwise
            // hide the plain color.
            textItem.setShader(null);
            textItem.setTextColor(color);
            collageView.invalidate();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onFontChanged(Typeface typeface, int pos) {
        // Same guard as onTextColorChanged, with the exception logged instead of ignored.
        try {
            if (collageView.getCurrentItem().getType() != BaseCollageItem.ItemType.TEXT) return;
            ((TextStickerView) collageView.getCurrentItem()).setTypeface(typeface);
            collageView.invalidate();
        } catch (NullPointerException e) {
            Logger.d(TAG, "null pointer onFontChanged");
            e.printStackTrace();
        }
    }

    /**
     * Sticker asset paths chosen in the picker arrive here and become new sticker items.
     */
    @Override
    public void onAssetSelected(String assetPath) {
        addImageItem(assetPath);
    }

    @Override
    public void onLineSpacingChanged(int spacing) {
        Logger.d(TAG, "onTextPaddingChangeListener   " + spacing);
        // Same type guard as the other text setters; the catch only prints the stack trace.
        try {
            if (collageView.getCurrentItem().getType() != BaseCollageItem.ItemType.TEXT) return;
            Logger.d(TAG, "onTextPaddingChangeListener 222  " + spacing);
            ((TextStickerView) collageView.getCurrentItem()).setLineSpacing(spacing);
            collageView.invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom steps are factors of 0.95 and 1.05 per call. The sticker handlers from here to
     * onMoveDown cast without a type check, so a sticker must be the current item.
     */
    @Override
    public void onZoomOut() {
        ((StickerImageView) collageView.getCurrentItem()).zoomWithinBounds(0.95f);
        collageView.invalidate();
    }

    @Override
    public void onZoomIn() {
        ((StickerImageView) collageView.getCurrentItem()).zoomWithinBounds(1.05f);
        collageView.invalidate();
    }

    /**
     * Rotation steps are -2 and +2 per call.
     */
    @Override
    public void onRotateLeft() {
        ((StickerImageView) collageView.getCurrentItem()).rotate(-2.0f);
        collageView.invalidate();
    }

    @Override
    public void onRotateRight() {
        ((StickerImageView) collageView.getCurrentItem()).rotate(2.0f);
        collageView.invalidate();
    }

    /**
     * Each move is 5 units along one axis, passing the edge constant for its direction.
     */
    @Override
    public void onMoveLeft() {
        ((StickerImageView) collageView.getCurrentItem()).translate(
                BaseCollageItem.EDGE_LEFT, -5.0f, 0.0f);
        collageView.invalidate();
    }

    @Override
    public void onMoveRight() {
        ((StickerImageView) collageView.getCurrentItem()).translate(
                BaseCollageItem.EDGE_RIGHT, 5.0f, 0.0f);
        collageView.invalidate();
    }

    @Override
    public void onMoveUp() {
        ((StickerImageView) collageView.getCurrentItem()).translate(
                BaseCollageItem.EDGE_TOP, 0.0f, -5.0f);
        collageView.invalidate();
    }

    @Override
    public void onMoveDown() {
        ((StickerImageView) collageView.getCurrentItem()).translate(
                BaseCollageItem.EDGE_BOTTOM, 0.0f, 5.0f);
        collageView.invalidate();
    }

    /**
     * Opens the tool for a bottom-menu position. Image tools receive currentBitmap, so they work
     * on the latest edit, and they report back through the callbacks above; each panel is added
     * over the editor in container_edit_photo and put on the back stack, so Back closes it.
     */
    @Override
    public void onMenuItemClick(int position) {
        switch (position) {
            case MENU_FLARE:
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.container_edit_photo,
                                FlaresFragment.newInstance(this, currentBitmap))
                        .addToBackStack("FlaresFragmentMv").commit();
                break;
            case MENU_OVERLAY:
                // The overlay panel receives its mode through this bundle.
                Bundle bd = new Bundle();
                bd.putString("OVERLAY","TEXTURE");
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.container_edit_photo,
                                OverlayEditFragment.newInstance(bd,this, currentBitmap))
                        .addToBackStack("FilterFragment").commit();
                break;
            case MENU_FILTER:
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.container_edit_photo,
                                FilterFragment.newInstance(currentBitmap, this))
                        .addToBackStack("FilterFragment").commit();
                break;
            case MENU_ADJUST:
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.container_edit_photo,
                                MvAdjustFragment.newInstance(this, currentBitmap))
                        .addToBackStack("AdjustFragment").commit();
                break;
            case MENU_EDIT:
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.container_edit_photo,
                                ImageEditFragment.newInstance(null, this, currentBitmap))
                        .addToBackStack("FilterFragment").commit();
                break;
            case MENU_TEXT:
                // A new text starts empty with isManualInput false, unlike editing an existing
                // item in onEditClick.
                openTextInput("", false);
                break;
            case MENU_STICKER:
                // Passes the first path of each category, e.g. sticker/1/1.png, to the picker;
                // this relies on onViewCreated having registered sticker1 to sticker5, since a
                // missing key makes get(0) fail.
                ArrayList selected = new ArrayList<>();
                int idx = 1;
                while (idx <= 5) {
                    List<String> items = AssetRegistry.categories.get("sticker" + idx);
                    Logger.d("xxxx adddddd: " + items.get(0));
                    selected.add(items.get(0));
                    idx++;
                }
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                                R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_edit_photo,
                                StickerFragment.newInstance(null, selected, this,
                                        R.id.container_edit_photo))
                        .addToBackStack(StickerListFragment.class.getSimpleName()).commit();
                break;
        }
    }

    /**
     * Creates a white text item bound to collageView that reports its actions to this fragment; it
     * is kept in textItems and added to the view with the view's height as the second argument.
     */
    private void addTextItem(String text) {
        TextStickerView textView = new TextStickerView(collageView);
        textView.setListener(this);
        textView.setText(text);
        textView.setTextColor(requireActivity().getResources().getColor(android.R.color.white));
        textItems.add(textView);
        collageView.addItem(textView, collageView.getHeight());
        collageView.invalidate();
    }

    private void openTextInput(String text, boolean isManualInput)
    {
        TextInputFragment textInputFragment = TextInputFragment.newInstance(text, isManualInput, this);
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container_edit_photo, textInputFragment)
                .addToBackStack(TextInputFragment.class.getSimpleName()).commit();
    }

    /**
     * Creates a sticker item from an asset; createScaledBitmap is called with a factor of 1, so
     * the item receives a same-size bitmap made from the loaded one.
     */
    private void addImageItem(String assetPath)
    {
        StickerImageView imageView = new StickerImageView(collageView);
        imageView.setListener(this);

        Bitmap srcBitmap = BitmapLoader.load(getResources(), assetPath);
        ArrayList<Bitmap> frames = new ArrayList<>();

        frames.add(Bitmap.createScaledBitmap(srcBitmap,
                srcBitmap.getWidth() * 1,
                srcBitmap.getHeight() * 1,
                false));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap,
                srcBitmap.getWidth() * 1,
                srcBitmap.getHeight() * 1,
                false);

        imageView.setBitmap(scaledBitmap);

        collageView.addItem(imageView, collageView.getHeight());
        collageView.invalidate();

    }

    /**
     * Hides the soft keyboard for whichever view has focus in the activity; each step is
     * null-checked, so with no focused view it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && requireActivity().getCurrentFocus() != null
                && requireActivity().getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(
                    requireActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Resizes the current text item.
     */
    @Override
    public void onTextSizeChanged(int size) {
        // The type check and the ignored NullPointerException follow the same pattern as
        // onTextColorChanged.
        try {
            if (collageView.getCurrentItem().getType() != BaseCollageItem.ItemType.TEXT) return;
            ((TextStickerView) collageView.getCurrentItem()).setTextSize(size);
            collageView.invalidate();
        } catch (NullPointerException ignored) {
        }
    }


    /**
     * Hides the keyboard for one EditText: a null field returns at once, focus is cleared first,
     * then the keyboard is hidden using the field's window token.
     */
    private void hideKeyboardFor(EditText editText)
    {
        if (editText == null) {
            return;
        }
        if (editText.isFocused()) {
            editText.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager)
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    /**
     * Returns one category's asset paths as sticker/<category>/<n>.png with n starting at 1; the
     * counts are 16, 9, 16, 20 and 16 for categories 1 to 5, and any other index gives an empty
     * list.
     */
    private ArrayList<String> buildStickerPaths(int categoryIndex) {
        ArrayList<String> items = new ArrayList<>();
        switch (categoryIndex) {
            case 1: // Sticker 1
                for (int i = 1; i <= 16; i++) {
                    items.add("sticker/1/" + i + ".png");
                }
                break;
            case 2: // Sticker 2
                for (int i = 1; i <= 9; i++) {
                    items.add("sticker/2/" + i + ".png");
                }
                break;
            case 3: // Sticker 3
                for (int i = 1; i <= 16; i++) {
                    items.add("sticker/3/" + i + ".png");
                }
                break;
            case 4: // Sticker 4
                for (int i = 1; i <= 20; i++) {
                    items.add("sticker/4/" + i + ".png");
                }
                break;
            case 5: // Sticker 5
                for (int i = 1; i <= 16; i++) {
                    items.add("sticker/5/" + i + ".png");
                }
                break;
        }

        return items;
    }
}
