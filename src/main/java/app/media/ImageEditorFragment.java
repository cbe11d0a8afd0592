/*
 * Runs the photo editor screen: a background image with a sticker layer on top, plus menus that
 * start image tools and sticker controls. After layout, the source image is decoded from the path
 * in the arguments. Each image tool receives a snapshot of the current background and returns its
 * result through one of the callbacks here. Each callback first caches the old background, which
 * btn_repeat can restore later. Sticker, effect and text-setting menus live in this fragment's
 * child fragment manager, while full-screen tools are added to the activity's manager.
 * currentSticker is shared by every move, rotate, scale, alpha and text callback, and it must be
 * set by a selection or a new text sticker before they act.
 */
package app.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltara.editimage.activity.EditImageActivity;
import com.soltara.filter.FilterFragment;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Fragment that hosts the editor: a background ImageView with a StickerView over it and a bottom
 * menu area. It implements the callback interfaces of the child tools (filter, overlay, flare,
 * adjust, edit, text settings, sticker menu). Each tool reports its result back here through one
 * of its bitmap callbacks.
 */
public class ImageEditorFragment extends BaseEditFragment implements View.OnClickListener, FilterFragment.FilterCallback, OverlayEditFragment.OnBitmapChangeListener, FlaresFragment.OnSaveListener, AdjustFragment.AdjustListener, ImageEditFragment.EditResultListener, TextInputHost.TextInputListener, StickerMenuFragment.StickerMenuListener, ImageEditListener, EditTextIconEvent.EditMenuListener {

    /**
     * Tag under which the text setting fragment is added to, and looked up in, this fragment's
     * child fragment manager; the same string names its back-stack entry.
     */
    public static final String FRAGMENT_TAG = "ImageEditorFragment";

    /**
     * Menu toggled by button_overlay and set invisible whenever another tool or a non-text sticker
     * is chosen.
     */
    private LinearLayout overlayMenu;
    private StickerView stickerView;
    private ImageView backgroundImage;
    /**
     * Destination folder handed to SaveImageTask; read once from the arguments in initViews.
     */
    private String outputFolder;

    /**
     * Background ImageView pivot recorded in onEditResult; btn_repeat reuses these exact values to
     * undo the sticker rotation, so nothing may change them between the two.
     */
    private float pivotX;
    private float pivotY;

    /**
     * Largest free-line offset computed so far by setTextLineSpacing; it starts at 0 and is only
     * ever raised, never reset, so the limit carries over across all text stickers.
     */
    private float textTopLimit = 0.0f;
    /**
     * Corner icons built once in initStickerIcons; setStickerControlsEnabled hands these same
     * instances to the StickerView on each selection.
     */
    private BitmapStickerIcon resizeIcon;
    private BitmapStickerIcon deleteIcon;
    private BitmapStickerIcon flipIcon;
    private BitmapStickerIcon editIcon;

    /**
     * Sticker targeted by the nudge, rotate, scale, alpha and text callbacks. It is set on a text
     * sticker tap, when the sticker menu opens, or when a text sticker is created; asset stickers
     * from onAssetSelected become current only once tapped.
     */
    private Sticker currentSticker = null;
    /**
     * Per-press steps: degrees for rotation, view pixels for moves. Negative steps go up or left,
     * so one press in each direction of a pair cancels out.
     */
    private float rotateStep = 5.0f;
    private float rotateStepNegative = -5.0f;
    private float moveUpStep = -5.0f;
    private float moveLeftStep = -5.0f;
    private float moveRightStep = 5.0f;
    private float moveDownStep = 5.0f;
    /**
     * Request code sent with the storage permission request in setStickerControlsEnabled.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 110;
    /**
     * Tracks whether the StickerView was last told to show its icons, so the icons are switched
     * back on only when this says they were off.
     */
    private boolean stickersVisible = true;
    /**
     * Alpha handed to a newly created TextSettingFragment after a text sticker is added.
     */
    private int initialTextAlpha = 20;

    /**
     * Image first decoded from the input path; the reset behind btn_syn shows it again.
     */
    private Bitmap baseBitmap = null;
    /**
     * Angle from the latest onEditResult; 0 means the stickers carry no rotation to undo. Every
     * other tool result sets it back to 0.
     */
    private float rotationAngle = 0.0f;
    /**
     * Set by the reset behind btn_syn and cleared by every tool result; while true, btn_repeat
     * does nothing, so undo cannot bring back a cached image from before the reset.
     */
    private boolean isBusy = false;
    /**
     * Gate for the global layout listener; the first click on any button routed to onClick sets it
     * false, so later layout passes stop reloading the source image.
     */
    private boolean shouldLoadImage = true;

    @Override
    protected void initViews() {
        // Arguments must be set before the view is built; the folder is only used when saving.
        outputFolder = getArguments().getString("com.soltara.editimage.OUTPUT_FOLDER");
        // Views are bound first because the listener setup below uses backgroundImage and
        // stickerView, and the icons must exist before any selection calls
        // setStickerControlsEnabled.
        bindViews();
        setupClickListeners();
        initStickerIcons();

        // Loading waits for a layout pass. The listener is never removed, so it fires on every
        // later layout and reloads the image until a click clears shouldLoadImage.
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (shouldLoadImage) {
                    loadImage();
                }
            }
        });
    }

    /**
     * Shows and caches the decoded image. Caching here gives btn_repeat a starting image before
     * any tool has run.
     */
    private void loadImage() {
        Bitmap bitmap = loadSourceBitmap();
        if (bitmap != null) {
            // loadSourceBitmap returns baseBitmap itself, so the bitmap shown is the same one that
            // passed the null check.
            backgroundImage.setImageBitmap(baseBitmap);
            ImageCache.put("bsoft.com.thuglifephoto.FILE_IMAGE_CACHE", baseBitmap);
        }
    }

    /**
     * Returns null when the path argument is absent. When the file does not exist, baseBitmap is
     * returned unchanged, which is null on the first load.
     */
    private Bitmap loadSourceBitmap() {
        String imagePath = getArguments().getString("com.soltara.editimage.KEY_INPUT_IMAGE_PATH");
        if (imagePath == null) {
            return null;
        }
        if (new File(imagePath).exists()) {
            // The decode target is the full screen width and height as reported by DisplayUtil.
            int targetWidth = DisplayUtil.getScreenSize((EditImageActivity) activity)[0];
            findView(R.id.container_fragment_thug_life).getHeight();
            findView(R.id.menu_top).getHeight();
            findView(R.id.overlay_menu).getHeight();
            findView(R.id.container_menu_bottom).getHeight();
            // BitmapLoader decodes the file bounded by the screen size, and the result is kept in
            // baseBitmap for the reset action.
            baseBitmap = new BitmapLoader(getActivity()).loadBitmap(imagePath, targetWidth,
                    DisplayUtil.getScreenSize((EditImageActivity) activity)[1]);
        }
        return baseBitmap;
    }

    /**
     * Each icon pairs a drawable with the event the StickerView runs when that icon is tapped:
     * delete, zoom, horizontal flip, or the text edit event.
     */
    private void initStickerIcons() {
        deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(requireContext(), R.drawable.icon_delete), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        resizeIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(requireContext(), R.drawable.icon_resize), 3);
        resizeIcon.setIconEvent(new ZoomIconEvent());

        flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(requireContext(), R.drawable.icon_flip), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        editIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(requireContext(), R.drawable.icon_edit), 2);
        // The edit event reports back to this fragment as its EditMenuListener.
        editIcon.setIconEvent(new EditTextIconEvent().setListener(this));
    }

    private void bindViews() {
        overlayMenu = (LinearLayout) findView(R.id.overlay_menu);
        stickerView = (StickerView) findView(R.id.sticker_view);
        backgroundImage = (ImageView) findView(R.id.image_bg);
    }

    /**
     * The tool buttons listed here share this fragment's onClick; the background image and the
     * StickerView get their own listeners below.
     */
    private void setupClickListeners() {
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.button_flare).setOnClickListener(this);
        findView(R.id.button_overlay).setOnClickListener(this);
        findView(R.id.button_filter).setOnClickListener(this);
        findView(R.id.button_adjust).setOnClickListener(this);
        findView(R.id.button_edit).setOnClickListener(this);
        findView(R.id.overlay_texture).setOnClickListener(this);
        findView(R.id.overlay_noise).setOnClickListener(this);
        findView(R.id.button_sticker).setOnClickListener(this);
        findView(R.id.button_text).setOnClickListener(this);
        findView(R.id.btn_save).setOnClickListener(this);
        findView(R.id.btn_syn).setOnClickListener(this);
        findView(R.id.btn_repeat).setOnClickListener(this);

        // Tapping the image outside any sticker closes the sticker UI: icons off, any sticker or
        // effect menu popped, bottom navigation shown and text settings hidden.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment stickerMenu;
                if (stickersVisible) {
                    stickersVisible = false;
                }
                stickerView.setShowIcons(false);

                stickerMenu = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);

                if (stickerMenu instanceof StickerMenuFragment) {
                    getChildFragmentManager().popBackStack();
                }

                // Two pops: one for the effect menu's own back-stack entry and one for the entry
                // beneath it.
                if (stickerMenu instanceof EffectMenuFragment) {
                    getChildFragmentManager().popBackStack();
                    getChildFragmentManager().popBackStack();
                }

                findView(R.id.view_menu_bottom).setVisibility(View.VISIBLE);
                popSettingFragment();
            }
        });

        // Only clicks and deletions are handled; the other StickerView events are left empty.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // A tap selects the sticker and opens the controls that match its type.
                onStickerSelected(sticker);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker, int id) {
                Fragment newFrag;
                Fragment stickerMenu;
                // A deleted text sticker closes whichever of its menus is open: the sticker menu
                // is popped if it holds the bottom container, otherwise the text settings are
                // hidden.
                if (sticker instanceof TextSticker) {
                    newFrag = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    stickerMenu = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
                    if (stickerMenu instanceof StickerMenuFragment) {
                        getChildFragmentManager().popBackStack();
                    } else if (newFrag instanceof TextSettingFragment) {
                        popSettingFragment();
                    }
                } else {
                    // Other stickers close the sticker menu and bring back the bottom navigation
                    // that onStickerSelected hid for them.
                    stickerMenu = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
                    if (stickerMenu instanceof StickerMenuFragment) {
                        getChildFragmentManager().popBackStack();
                    }
                    findView(R.id.view_menu_bottom).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker, int id) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }
        });
    }

    /**
     * Hides the text setting fragment if it is present
     */
    private void popSettingFragment() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        if (currentFragment instanceof TextSettingFragment) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right);

            // Hiding keeps the fragment in the manager, so updateTextSettingFragment can show it
            // again instead of adding a second one.
            fragmentTransaction.hide(currentFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void alignTextRight() {
        // ALIGN_OPPOSITE puts left-to-right text against the right edge; resizeText runs after the
        // change, before invalidate redraws.
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) this.currentSticker).setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
            ((TextSticker) this.currentSticker).resizeText();
            this.stickerView.invalidate();
        }
    }

    @Override
    public void alignTextLeft() {
        // ALIGN_NORMAL puts left-to-right text against the left edge.
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) this.currentSticker).setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            ((TextSticker) this.currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void moveStickerRight() {
        if (currentSticker != null) {
            // postTranslate applies the step after the sticker's existing transform, so the move
            // is in view coordinates whatever the sticker's rotation or scale.
            currentSticker.getMatrix().postTranslate(this.moveRightStep, 0.0f);
            stickerView.invalidate();
        }
    }

    @Override
    public void moveStickerLeft() {
        if (currentSticker != null) {
            // moveLeftStep is -5, so each press shifts the sticker 5 pixels left.
            currentSticker.getMatrix().postTranslate(this.moveLeftStep, 0.0f);
            stickerView.invalidate();
        }
    }

    /**
     * Snapshots what the ImageView currently draws, at the view's size rather than the bitmap's,
     * into a new ARGB_8888 bitmap; each image tool gets this as its input. createBitmap rejects a
     * zero width or height, so the view must be laid out.
     */
    private Bitmap captureBackground() {
        Bitmap bitmap = Bitmap.createBitmap(backgroundImage.getWidth(),
                backgroundImage.getHeight(), Bitmap.Config.ARGB_8888);
        this.backgroundImage.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * handleBackPress calls this after popping the sticker menu, to restore the navigation hidden
     * when that menu opened.
     */
    public void showBottomMenu() {
        findView(R.id.view_menu_bottom).setVisibility(View.VISIBLE);
    }

    @Override
    public void moveStickerDown() {
        if (currentSticker != null) {
            // Positive y moves down in view coordinates.
            currentSticker.getMatrix().postTranslate(0.0f, this.moveDownStep);
            stickerView.invalidate();
        }
    }

    @Override
    public void moveTextStickerDown(int buttonId) {
        // Same move as moveStickerDown, but it acts only when the current sticker is text;
        // buttonId is not read.
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postTranslate(0.0f, this.moveDownStep);
            stickerView.invalidate();
        }
    }

    @Override
    public void rotateStickerClockwise() {
        if (currentSticker != null) {
            // Rotates about the sticker's mapped center, its center after the current transform,
            // so the sticker turns in place by 5 degrees per press.
            currentSticker.getMatrix().postRotate(rotateStep, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void setTextColor(int color) {
        // The sticker's own alpha is applied again right after the color is set, so the text keeps
        // its current opacity after the color change.
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextColor(color);
            ((TextSticker) currentSticker).setAlpha(currentSticker.getAlpha());
            stickerView.invalidate();
        }
    }

    /**
     * Back handling works from the innermost UI outward: sticker menu, then sticker picker or
     * effect menu, then text settings. Only when none of these is open does the activity's exit
     * dialog appear.
     */
    public void handleBackPress() {
        TextSettingFragment textSettingFragment;
        Fragment stickerMenu = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
        // The text settings are found by container here but by FRAGMENT_TAG elsewhere;
        // showTextSettingFragment adds it with both, so both lookups reach the same fragment.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.container_menu_setting_text);

        // Popping the sticker menu also restores the bottom navigation that was hidden when it
        // opened.
        if (stickerMenu instanceof StickerMenuFragment) {
            getChildFragmentManager().popBackStack();
            showBottomMenu();
        } else if (stickerMenu instanceof StickerFragment || stickerMenu instanceof EffectMenuFragment) {
            getChildFragmentManager().popBackStack();
        } else if (currentFragment instanceof TextSettingFragment) {
            textSettingFragment = (TextSettingFragment) currentFragment;
            // When the settings fragment's onBackPressed returns true, only its restoreOriginal
            // runs. Otherwise a hidden settings fragment counts as closed and the exit dialog is
            // shown, while a visible one is hidden.
            if (textSettingFragment.onBackPressed()) {
                textSettingFragment.restoreOriginal();
            } else if (currentFragment.isHidden()) {
                ((EditImageActivity) requireActivity()).showExitDialog();
            } else {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
                fragmentTransaction.hide(currentFragment);
                fragmentTransaction.commit();
            }
        } else {
            ((EditImageActivity) requireActivity()).showExitDialog();
        }
    }

    @Override
    public void moveStickerUp() {
        if (currentSticker != null) {
            // moveUpStep is -5, so y shrinks and the sticker moves up.
            currentSticker.getMatrix().postTranslate(0.0f, this.moveUpStep);
            stickerView.invalidate();
        }
    }

    @Override
    public void syncSettingAlpha() {
        // Copies the current sticker's alpha into the settings fragment's opacity control;
        // currentSticker must be set when this is called.
        Fragment textSettingFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (textSettingFragment instanceof TextSettingFragment) {
            ((TextSettingFragment) textSettingFragment).setOpacity(this.currentSticker.getAlpha());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means nothing came back. A value in EXTRA_STATUS_TEXT_EDIT replaces the
        // current text sticker's text; otherwise EXTRA_TEXT_INPUTED is treated as new text.
        if (data != null) {
            if (data.getStringExtra("EXTRA_STATUS_TEXT_EDIT") == null) {
                // Empty input adds nothing, while non-empty text becomes a new sticker and the
                // settings open with initialTextAlpha. This branch expects EXTRA_TEXT_INPUTED to
                // be present.
                if (!data.getStringExtra("EXTRA_TEXT_INPUTED").equals("")) {
                    addTextSticker(data.getStringExtra("EXTRA_TEXT_INPUTED"));
                    updateTextSettingFragment(this.initialTextAlpha, null);
                }
            } else {
                ((TextSticker) this.currentSticker).setText(data.getStringExtra("EXTRA_STATUS_TEXT_EDIT"));
                ((TextSticker) this.currentSticker).resizeText();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Fragment currentFrag;
        // Any button click here turns off the layout-driven reload, so later layout passes no
        // longer replace edits with the source image.
        shouldLoadImage = false;
        int id = v.getId();
        if (id == R.id.btn_repeat) {
            // isBusy is true right after a reset, so undo is refused until a tool result clears
            // it.
            if (isBusy) {
                return;
            }
            // Reload the cached image
            Bitmap bitmapBG = ImageCache.get("bsoft.com.thuglifephoto.FILE_IMAGE_CACHE");
            // The cache holds the background captured just before the latest tool result, so this
            // is a one-step undo; a second press shows the same image again.
            backgroundImage.setImageBitmap(bitmapBG);
            // Undo the rotation applied to all stickers
            if (rotationAngle != 0) {
                // This undoes the rotation from onEditResult using the pivots saved there.
                // For 270 and -270 it applies a plus or minus 90 turn instead of negating the
                // angle. Each case must stay paired with its counterpart in onEditResult, or
                // stickers drift after a reset.
                for (int i = 0; i < stickerView.getStickerCount(); i++) {
                    Sticker sticker = stickerView.getSticker(i);
                    if (sticker != null) {
                        // Java's % keeps the sign of the left operand: 450 gives 90 and -450 gives
                        // -90. An angle outside these six cases, such as 45, leaves the stickers
                        // as they are.
                        if (rotationAngle % 360 == 90) {
                            sticker.getMatrix().postRotate(-rotationAngle, pivotY, pivotY);
                        } else if (rotationAngle % 360 == 180) {
                            sticker.getMatrix().postRotate(-rotationAngle, pivotX, pivotY);
                        } else if (rotationAngle % 360 == -90) {
                            sticker.getMatrix().postRotate(-rotationAngle, pivotX, pivotX);
                        } else if (rotationAngle % 360 == -180) {
                            sticker.getMatrix().postRotate(-rotationAngle, pivotX, pivotY);
                        } else if (rotationAngle % 360 == 270) {
                            // For 270, onEditResult turned stickers by -90 about (pivotX, pivotX);
                            // +90 about that same point reverses it.
                            sticker.getMatrix().postRotate(90, pivotX, pivotX);
                        } else if (rotationAngle % 360 == -270) {
                            sticker.getMatrix().postRotate(-90, pivotY, pivotY);
                        }
                    }
                    stickerView.invalidate();
                }
                // Zeroed so a second undo does not rotate the stickers again.
                rotationAngle = 0;
            }
        } else if (id == R.id.btn_save) {
            // Icons are switched off before the capture, so the sticker handles are not drawn into
            // the saved image.
            if (this.stickersVisible) {
                this.stickersVisible = false;
                stickerView.setShowIcons(false);
            }

            // Open menus are closed the same way as on a background tap before the StickerView is
            // captured.
            currentFrag = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
            if (currentFrag instanceof StickerMenuFragment) {
                getChildFragmentManager().popBackStack();
            }

            if (currentFrag instanceof EffectMenuFragment) {
                getChildFragmentManager().popBackStack();
                getChildFragmentManager().popBackStack();
            }

            this.findView(R.id.view_menu_bottom).setVisibility(View.VISIBLE);
            popSettingFragment();

            // captureStickers draws the StickerView at its current size; SaveImageTask receives
            // that bitmap with the output folder and is started through execute.
            SaveImageTask saveImageTask = new SaveImageTask(requireActivity(), captureStickers(), this.outputFolder);
            saveImageTask.execute(new Void[0]);
        } else if (id == R.id.btn_syn) {
            // The positive answer resets the edit; the negative answer only dismisses the dialog.
            showConfirmDialog(getString(R.string.Confirm),
                    getString(R.string.would_you_like),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The reset removes every sticker and shows the original baseBitmap
                            // again. isBusy blocks btn_repeat until a tool reports a result,
                            // because the cache still holds an image from before the reset.
                            isBusy = true;
                            stickerView.removeAllStickers();
                            if (baseBitmap != null) {
                                backgroundImage.setImageBitmap(baseBitmap);
                            }

                            Fragment stickerMenu = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
                            if (stickerMenu instanceof StickerMenuFragment) {
                                getChildFragmentManager().popBackStack();
                            }

                            findView(R.id.view_menu_bottom).setVisibility(View.VISIBLE);
                            popSettingFragment();
                        }
                    },
                    getString(android.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    },
                    getString(android.R.string.no)
            );
        } else if (id == R.id.btn_back) {
            // Delegates to the activity's own back handling.
            requireActivity().onBackPressed();
        } else if (id == R.id.overlay_texture) {
            Bundle overlayFragmentArgs;
            overlayFragmentArgs = new Bundle();
            // OVERLAY selects the overlay type for OverlayEditFragment; the background snapshot is
            // its input and this fragment is its result listener.
            overlayFragmentArgs.putString("OVERLAY", "TEXTURE");
            replaceFragment(R.id.containerFrag,
                    OverlayEditFragment.newInstance(overlayFragmentArgs, this, this.captureBackground()),
                    OverlayEditFragment.class.getSimpleName());
            ((EditImageActivity) requireActivity()).maybeShowInterstitialAd();

        } else if (id == R.id.overlay_noise) {
            Bundle overlayFragmentArgs;
            overlayFragmentArgs = new Bundle();
            overlayFragmentArgs.putString("OVERLAY", "NOISE");
            replaceFragment(R.id.containerFrag,
                    OverlayEditFragment.newInstance(overlayFragmentArgs, this, this.captureBackground()),
                    OverlayEditFragment.class.getSimpleName());
            ((EditImageActivity) requireActivity()).maybeShowInterstitialAd();

        } else if (id == R.id.button_overlay) {
            // Toggles between VISIBLE and INVISIBLE; INVISIBLE keeps the menu's space in the
            // layout.
            if (this.overlayMenu.getVisibility() != View.VISIBLE) {
                this.overlayMenu.setVisibility(View.VISIBLE);
            } else {
                this.overlayMenu.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.button_flare) {
            // Each full-screen tool hides the overlay menu, gets a fresh background snapshot and
            // is added over containerFrag in the activity's manager; then the activity's
            // maybeShowInterstitialAd is called.
            this.overlayMenu.setVisibility(View.INVISIBLE);
            Bitmap captureBackground = this.captureBackground();
            replaceFragment(R.id.containerFrag,
                    FlaresFragment.newInstance(this, captureBackground),
                    FlaresFragment.class.getSimpleName());
            ((EditImageActivity) requireActivity()).maybeShowInterstitialAd();

        } else if (id == R.id.button_filter) {
            this.overlayMenu.setVisibility(View.INVISIBLE);
            Bitmap captureBackground = this.captureBackground();
            FilterFragment filterFragment = FilterFragment.newInstance(captureBackground, this);
            replaceFragment(R.id.containerFrag, filterFragment,
                    FilterFragment.class.getSimpleName());
            ((EditImageActivity) requireActivity()).maybeShowInterstitialAd();

        } else if (id == R.id.button_adjust) {
            this.overlayMenu.setVisibility(View.INVISIBLE);
            replaceFragment(R.id.containerFrag,
                    AdjustFragment.newInstance(this, captureBackground()),
                    AdjustFragment.class.getSimpleName());
            ((EditImageActivity) requireActivity()).maybeShowInterstitialAd();

        } else if (id == R.id.button_edit) {
            this.overlayMenu.setVisibility(View.INVISIBLE);
            // The edit tool reports through onEditResult, which also carries the rotation applied
            // to the image.
            replaceFragment(R.id.containerFrag,
                    ImageEditFragment.newInstance(null, this, captureBackground()),
                    ImageEditFragment.class.getSimpleName());
            ((EditImageActivity) requireActivity()).maybeShowInterstitialAd();

        } else if (id == R.id.button_sticker) {
            this.overlayMenu.setVisibility(View.INVISIBLE);
            // The sticker picker is added, not swapped in, to the bottom container of the child
            // manager, so the previous menu stays underneath and a pop returns straight to it.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right)
                    .add(R.id.container_menu_bottom,
                            StickerFragment.newInstance(null, this, R.id.containerFrag))
                    .addToBackStack(StickerFragment.class.getSimpleName())
                    .commit();
        } else if (id == R.id.button_text) {
            this.overlayMenu.setVisibility(View.INVISIBLE);
            // An empty existing text makes the dialog create a new sticker rather than edit one.
            showTextInputDialog("");
            // Resets the activity's shared sessionCount, as updateTextSettingFragment also does
            // when it shows the settings again.
            EditImageActivity.sessionCount = 0;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide every id bound in bindViews and setupClickListeners;
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_edit_image, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void rotateStickerCounterClockwise() {
        if (currentSticker != null) {
            // rotateStepNegative is -5, the mirror of rotateStep, so one press of each returns the
            // sticker to its angle.
            currentSticker.getMatrix().postRotate(this.rotateStepNegative, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void moveTextStickerLeft(int buttonId) {
        // Acts only for text stickers; buttonId is ignored.
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postTranslate(moveLeftStep, 0.0f);
            stickerView.invalidate();
        }
    }

    @Override
    public void syncTextSettings() {
        // Assumes the settings fragment exists and the current sticker is text; the float max text
        // size is truncated to int for the settings control.
        TextSettingFragment textSettingFragment = (TextSettingFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        textSettingFragment.setTextSize((int) ((TextSticker) currentSticker).getMaxTextSize());
        textSettingFragment.setTextAlpha(((TextSticker) currentSticker).getTextAlpha());
    }

    @Override
    public void alignTextCenter() {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextAlign(Layout.Alignment.ALIGN_CENTER);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * Closes any sticker or effect menu first, so one menu entry at most sits on the child back
     * stack, then replaces the bottom container with a StickerMenuFragment for this sticker.
     */
    private void showStickerMenu(final Sticker sticker) {
        // Dismiss existing sticker menu if visible
        Fragment currentMenu = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (currentMenu instanceof StickerMenuFragment) {
            getChildFragmentManager().popBackStack();
        }

        if (currentMenu instanceof EffectMenuFragment) {
            getChildFragmentManager().popBackStack();
            getChildFragmentManager().popBackStack();
        }

        // Set before the menu is built, so the menu's callbacks act on this sticker.
        currentSticker = sticker;

        // Show sticker menu
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.menu_up,
                        R.anim.menu_down,
                        R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit)
                .replace(R.id.container_menu_bottom,
                        StickerMenuFragment.newInstance(null, R.id.containerFrag, sticker)
                                .setListener(this))
                .addToBackStack(StickerMenuFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void moveTextStickerUp(int buttonId) {
        if (currentSticker instanceof TextSticker) {
            // Text-only variant of moveStickerUp; buttonId is not read.
            currentSticker.getMatrix().postTranslate(0.0f, moveUpStep);
            stickerView.invalidate();
        }
    }

    @Override
    public void setStickerAlpha(int alpha) {
        // Alpha goes straight to the sticker. showEffectMenu routes its changes here, so they act
        // on currentSticker.
        if (currentSticker != null) {
            currentSticker.setAlpha(alpha);
            stickerView.invalidate();
        }
    }

    @Override
    public void setStickerText(String text) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setText(text);
            stickerView.invalidate();
        }
    }

    @Override
    public void rotateTextStickerClockwise(int buttonId) {
        if (currentSticker instanceof TextSticker) {
            // Text-only variant of rotateStickerClockwise, turning in place by 5 degrees.
            currentSticker.getMatrix().postRotate(this.rotateStep, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    /**
     * Every tool result callback follows the same order. First the current background is
     * snapshotted into the cache, then the result is shown. rotationAngle is reset to 0 and isBusy
     * is cleared, so btn_repeat works again.
     */
    @Override
    public void applyFilteredBitmap(Bitmap bitmap) {
        // The snapshot must be taken before setImageBitmap, so the cache keeps the image from
        // before this result and btn_repeat can return to it.
        Bitmap captureBackground = this.captureBackground();
        ImageCache.put("bsoft.com.thuglifephoto.FILE_IMAGE_CACHE", captureBackground);
        backgroundImage.setImageBitmap(bitmap);
        rotationAngle = 0;
        isBusy = false;
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        // Overlay results arrive here and follow the same snapshot-then-show order.
        Bitmap captureBackground = this.captureBackground();
        ImageCache.put("bsoft.com.thuglifephoto.FILE_IMAGE_CACHE", captureBackground);
        backgroundImage.setImageBitmap(bitmap);
        rotationAngle = 0;
        isBusy = false;
    }

    /**
     * Text stickers get the text settings and the four-icon set, and the bottom navigation stays;
     * other stickers get the three-icon set and the sticker menu, with the overlay menu and bottom
     * navigation hidden.
     */
    private void onStickerSelected(Sticker sticker){
        if (sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            // Show text settings with current values
            updateTextSettingFragment(textSticker.getTextAlpha(), textSticker);
            // Enable advanced sticker controls for text
            setStickerControlsEnabled(true);
            // Store the current sticker for further operations
            currentSticker = sticker;

            // Hide sticker menu if visible
            Fragment stickerMenu = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
            // A sticker menu left open from an earlier non-text selection is closed, since text
            // stickers use the settings panel instead.
            if (stickerMenu instanceof StickerMenuFragment) {
                getChildFragmentManager().popBackStack();
            }

            // Ensure stickers are visible when a text sticker is selected
            if (!stickersVisible) {
                stickersVisible = true;
                stickerView.setShowIcons(stickersVisible);
            }
        } else {
            // Enable basic sticker controls for non-text stickers
            setStickerControlsEnabled(false);

            // Hide the overlay menu and bottom navigation
            overlayMenu.setVisibility(View.INVISIBLE);
            // The bottom navigation stays hidden until the sticker is deleted, the background is
            // tapped or back closes the sticker menu.
            findView(R.id.view_menu_bottom)
                    .setVisibility(View.INVISIBLE);

            // Hide the text settings fragment if one exists
            Fragment existingFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (existingFragment instanceof TextSettingFragment) {
                popSettingFragment();
            }

            // Show menu for non-text stickers
            showStickerMenu(sticker);
            // Ensure stickers are visible when selected
            if (!stickersVisible) {
                stickersVisible = true;
                stickerView.setShowIcons(true);
            }
        }
    }

    /**
     * Adds a new settings fragment under FRAGMENT_TAG into container_menu_setting_text and pushes
     * a back-stack entry. Only updateTextSettingFragment calls it, and only when no such fragment
     * exists yet.
     */
    private void showTextSettingFragment(int alpha) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);


        fragmentTransaction.add(R.id.container_menu_setting_text,
                TextSettingFragment.newInstance(alpha).setListener(this), FRAGMENT_TAG);
        fragmentTransaction.addToBackStack(FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void setTextLineSpacing(int progress) {
        if (currentSticker instanceof TextSticker) {
            // Calculate the number of lines
            String textContent = ((TextSticker) currentSticker).getText();
            // split drops trailing empty strings, so "a", newline, "b" counts 2 lines, while "a"
            // followed by a single trailing newline counts 1.
            int lineCount = textContent.contains("\n") ? textContent.split("\n").length : 1;

            TextPaint textPaint = ((TextSticker) currentSticker).getTextPaint();
            Rect textBounds = new Rect();
            // The height of one line is measured from the first two characters of "aaa" in the
            // sticker's own paint.
            textPaint.getTextBounds("aaa", 0, 2, textBounds);
            float textHeight = textBounds.height();
            // The free vertical space is split into lineCount + 1 gaps. Example: height 300 with
            // two lines of height 40 gives (300 - 80) / 3 = 73.3.
            float minTopOffset = (currentSticker.getHeight() - lineCount * textHeight) * 1.0f / (lineCount + 1);
            if (textTopLimit < minTopOffset) {
                textTopLimit = minTopOffset;
            }
            // Progress at or above the limit changes nothing. With the limit at 73.3, progress 50
            // sets the extra spacing to 50 * 80 / 100 = 40, while progress 80 returns early.
            if (progress >= textTopLimit) {
                return;
            }
            ((TextSticker) currentSticker).setLineSpacing(progress * 80 / 100.0f, 1.0f);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * Shows a confirmation dialog with customized options
     *
     * @param title            Dialog title (nullable)
     * @param message          Dialog message (nullable)
     * @param positiveListener Listener for positive button (nullable)
     * @param positiveText     Text for positive button
     * @param negativeListener Listener for negative button (nullable)
     * @param negativeText     Text for negative button
     */
    private void showConfirmDialog(
            @Nullable String title,
            @Nullable String message,
            @Nullable DialogInterface.OnClickListener positiveListener,
            @NonNull String positiveText,
            @Nullable DialogInterface.OnClickListener negativeListener,
            @NonNull String negativeText) {

        // A null title or message goes straight to the builder; a button with a null listener
        // still closes the dialog when pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);

        builder.show();
    }

    @Override
    public void setTextSize(int textSize) {
        // Only the maximum size is set; syncTextSettings and updateTextSettingFragment later read
        // it back, truncated to int.
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setMaxTextSize(textSize);
            stickerView.invalidate();
        }
    }

    @Override
    public void scaleStickerUp(int buttonId) {
        if (currentSticker instanceof TextSticker) {
            // Each press scales by 10 percent about the mapped center, so three presses give 1.1^3
            // = 1.331. One press of scaleStickerDown does not undo one press here exactly: 1.1 *
            // 0.9 = 0.99.
            currentSticker.getMatrix().postScale(1.1f, 1.1f, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void moveTextStickerRight(int buttonId) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postTranslate(moveRightStep, 0.0f);
            stickerView.invalidate();
        }
    }

    @Override
    public void editSelectedText() {
        // Passing the current text makes the dialog edit this sticker instead of adding one; if
        // that text is empty, the dialog adds a new sticker instead. The current sticker must be a
        // text sticker.
        showTextInputDialog(((TextSticker) currentSticker).getText());
    }

    /**
     * If the text settings fragment already exists, it is shown again and filled from the given
     * sticker, or with defaults when the sticker is null. Otherwise a new one is added, and
     * initialAlpha is passed to it as its alpha.
     */
    private void updateTextSettingFragment(int initialAlpha, TextSticker textSticker) {
        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragmentByTag instanceof TextSettingFragment) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right);
            fragmentTransaction.show(fragmentByTag);
            fragmentTransaction.commit();
            // sessionCount is reset each time the existing settings are shown again.
            EditImageActivity.sessionCount = 0;
            // A given sticker fills in size, opacity and text alpha. With none, size 0 and full
            // opacity 255 are used, and the text alpha control keeps its previous value.
            if(textSticker != null) {
                TextSettingFragment textSettingFragment = (TextSettingFragment) fragmentByTag;
                textSettingFragment.setTextSize((int) textSticker.getMaxTextSize());
                textSettingFragment.setOpacity(textSticker.getAlpha());
                textSettingFragment.setTextAlpha(textSticker.getTextAlpha());
            } else {
                TextSettingFragment textSettingFragment = (TextSettingFragment) fragmentByTag;
                textSettingFragment.setTextSize(0);
                textSettingFragment.setOpacity(255);
            }

        } else {
            // initialAlpha only matters here; the branch that reuses an existing fragment ignores
            // it.
            showTextSettingFragment(initialAlpha);
        }
    }

    @Override
    public void scaleStickerDown(int buttonId) {
        if (currentSticker instanceof TextSticker) {
            // Each press shrinks the sticker to 90 percent about its mapped center.
            currentSticker.getMatrix().postScale(0.9f, 0.9f, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void rotateTextStickerCounterClockwise(int buttonId) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postRotate(this.rotateStepNegative, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void setTextAlpha(int alpha) {
        // Sets the whole sticker's alpha, as setStickerAlpha does, but only for text stickers.
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setAlpha(alpha);
            stickerView.invalidate();
        }
    }

    /**
     * methods to control stickerView properties
     */

    private void setStickerControlsEnabled(boolean isTextSticker) {

        // Configure sticker icons based on type
        if (isTextSticker) {
            // Text sticker gets all icons (including edit)
            stickerView.setIcons(Arrays.asList(
                    deleteIcon,
                    resizeIcon,
                    flipIcon,
                    editIcon
            ));
        } else {
            // Non-text sticker only gets basic icons
            stickerView.setIcons(Arrays.asList(
                    deleteIcon,
                    resizeIcon,
                    flipIcon
            ));
        }

        // Sticker behavior configuration
        stickerView.setLocked(false);
        // setLocked(false) keeps stickers editable by touch, and setConstrained(true) turns on the
        // view's constraint mode.
        stickerView.setConstrained(true);

        // Storage permissions
        if (ContextCompat.checkSelfPermission(this.requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this.requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // This check runs on every sticker selection and creation. When either the read or the
            // write permission is missing, write access is requested through the activity with
            // REQUEST_STORAGE_PERMISSION, so the result reaches the activity, not this fragment.
            ActivityCompat.requestPermissions(this.requireActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION
            );
        }
    }

    /**
     * New text starts blue and centered, is sized by resizeText before it is added, and becomes
     * the current sticker with the four-icon set.
     */
    private void addTextSticker(String text) {
        TextSticker textSticker = new TextSticker(requireContext());
        textSticker.setText(text);
        textSticker.setTextColor(Color.BLUE);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        // Store the current sticker reference
        currentSticker = textSticker;

        // Add to sticker view
        stickerView.addSticker(textSticker);

        // Enable advanced sticker controls
        setStickerControlsEnabled(true);

        // Ensure stickers are visible
        if (!stickersVisible) {
            stickersVisible = true;
            stickerView.setShowIcons(stickersVisible);
        }
    }

    /**
     * The asset is opened through the AssetManager and decoded into a Drawable; an IOException is
     * only printed.
     */
    private void addAssetSticker(String assetPath) {
        Resources res = activity.getResources();
        Drawable d = null;
        try {
            d = Drawable.createFromResourceStream(res, new TypedValue(), res.getAssets().open(assetPath), null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        stickerView.addSticker(new DrawableSticker(d));
        if (!stickersVisible) {
            stickersVisible = true;
            stickerView.setShowIcons(stickersVisible);
        }
    }

    /**
     * Draws the StickerView at its current size into a new ARGB_8888 bitmap for SaveImageTask.
     */
    private Bitmap captureStickers() {
        // Create a bitmap with the same dimensions as the sticker view
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);

        // Draw the sticker view onto the bitmap
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);

        return bitmap;
    }

    @Override
    public void onAssetSelected(String assetPath) {
        // The sticker list is added over containerFrag in the activity's manager, so it is popped
        // there before the asset sticker is added.
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment frag = fragmentManager.findFragmentById(R.id.containerFrag);
        if (frag instanceof StickerListFragment) {
            fragmentManager.popBackStack();
        }
        addAssetSticker(assetPath);
        // Asset stickers get the three-icon set, without the text edit icon.
        setStickerControlsEnabled(false);
    }

    /**
     * existingText decides the mode: empty adds a new text sticker, while anything else replaces
     * the current sticker's text.
     */
    private void showTextInputDialog(String existingText) {
        // Inflate the dialog layout
        View dialogView = View.inflate(
                requireContext(),
                R.layout.dialog_text_input,
                null
        );

        // Configure EditText with existing text
        EditText editText = dialogView.findViewById(R.id.edit_text);
        editText.setText(existingText);
        editText.setSelection(existingText.length()); // Place cursor at end

        // Build and show dialog
        final Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.input_text)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Input is trimmed, so text made only of spaces fails the empty check and
                        // shows a toast; the dialog closes either way.
                        String inputText = editText.getText().toString().trim();

                        if (TextUtils.isEmpty(inputText)) {
                            Toast.makeText(requireActivity(),
                                    R.string.must_no_be_empty,
                                    Toast.LENGTH_SHORT).show();
                        } else if (existingText.isEmpty()) {
                            // Add a new text sticker
                            addTextSticker(inputText);
                            // initialTextAlpha (20) is passed on as the initial alpha of a newly created
                            // TextSettingFragment.
                            updateTextSettingFragment(initialTextAlpha, null);

                        } else {
                            // Update existing text sticker
                            ((TextSticker) currentSticker).setText(inputText);
                            ((TextSticker) currentSticker).resizeText();
                        }

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        // Adjust dialog window for keyboard handling
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Asks for the keyboard to be visible when the dialog opens.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.show();
    }

    @Override
    public void onEditResult(Bitmap bitmap, float rotationAngle) {
        // The angle is stored and isBusy cleared first; then the old background is cached before
        // the new bitmap replaces it.
        int[] screenSize = DisplayUtil.getScreenSize((EditImageActivity) activity);
        int targetWidth = screenSize[0];
        this.rotationAngle = rotationAngle;
        this.isBusy = false;
        Bitmap captureBackground = this.captureBackground();

        ImageCache.put("bsoft.com.thuglifephoto.FILE_IMAGE_CACHE", captureBackground);

        // Fitted to the screen width and to the height left for the image: container height minus
        // the top menu, the overlay menu and the bottom menu. Example: 1800 - 150 - 120 - 300 =
        // 1230.
        bitmap = BitmapLoader.fitBitmap(bitmap, targetWidth,
                findView(R.id.container_fragment_thug_life).getHeight() - findView(R.id.menu_top).getHeight() - findView(R.id.overlay_menu).getHeight() - findView(R.id.container_menu_bottom).getHeight());
        backgroundImage.setImageBitmap(bitmap);

        // The pivots are read after the new bitmap is set and kept for btn_repeat; a view's pivot
        // is its center unless it has been set explicitly.
        pivotX = backgroundImage.getPivotX();
        pivotY = backgroundImage.getPivotY();

        // Each sticker is turned about the image pivot by the same angle as the image. Only the
        // six listed remainders rotate anything, and 270 and -270 are applied as -90 and +90.
        for (int i = 0; i < stickerView.getStickerCount(); i++) {
            Sticker sticker = stickerView.getSticker(i);

            //Handle sticker rotation
            if (rotationAngle % 360 == 90) {
                sticker.getMatrix().postRotate(rotationAngle, pivotY, pivotY);
            } else if (rotationAngle % 360 == 180) {
                sticker.getMatrix().postRotate(rotationAngle, pivotX, pivotY);
            } else if (rotationAngle % 360 == -90) {
                sticker.getMatrix().postRotate(rotationAngle, pivotX, pivotX);
            } else if (rotationAngle % 360 == -180) {
                sticker.getMatrix().postRotate(rotationAngle, pivotX, pivotY);
            } else if (rotationAngle % 360 == 270) {
                sticker.getMatrix().postRotate(-90, pivotX, pivotX);
            } else if (rotationAngle % 360 == -270) {
                sticker.getMatrix().postRotate(90, pivotY, pivotY);
            }
            stickerView.invalidate();
        }
    }

    @Override
    public void setTextTypeface(Typeface typeface) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTypeface(typeface);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onFlaresSaved(Bitmap bitmap) {
        // Same snapshot-then-show order as the other tool callbacks; the StickerView is also
        // redrawn.
        ImageCache.put("bsoft.com.thuglifephoto.FILE_IMAGE_CACHE", this.captureBackground());
        backgroundImage.setImageBitmap(bitmap);
        stickerView.invalidate();
        rotationAngle = 0;
        isBusy = false;
    }

    @Override
    public void onSaved(Bitmap bitmap) {
        // Same snapshot-then-show order as the other tool callbacks, resetting the rotation and
        // busy state.
        ImageCache.put("bsoft.com.thuglifephoto.FILE_IMAGE_CACHE", this.captureBackground());
        backgroundImage.setImageBitmap(bitmap);
        rotationAngle = 0;
        isBusy = false;
    }

    /**
     * Despite the name, the fragment is added over containerId in the activity's fragment manager,
     * so the editor stays underneath; the tag names the back-stack entry.
     */
    private void replaceFragment(int containerId, Fragment fragment, String tag) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right)
                .add(containerId, fragment)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Replaces the bottom menu with an effect menu that starts at the sticker's alpha. Its changes
     * go through setStickerAlpha and so act on currentSticker, which should be this same sticker.
     * The closing code pops twice while this menu is open.
     */
    public void showEffectMenu(Sticker sticker) {
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.menu_up,
                        R.anim.menu_down,
                        R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit)
                .replace(R.id.container_menu_bottom,
                        new EffectMenuFragment()
                                .setInitialAlpha(sticker.getAlpha())
                                .setListener(new EffectMenuFragment.EffectMenuListener() {
                                    @Override
                                    public void onAlphaChanged(int alpha) {
                                        setStickerAlpha(alpha);
                                    }
                                }))
                .addToBackStack(EffectMenuFragment.class.getSimpleName())
                .commit();
    }
}
