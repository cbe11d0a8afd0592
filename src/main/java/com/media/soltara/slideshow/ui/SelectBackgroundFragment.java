/*
 * Lets the user pick a slideshow background, preview it with an adjustable blur, and return the
 * chosen file path and blur radius to the hosting activity. Arguments supply a starting path and
 * radius. onViewCreated builds the toolbar, seek bar and horizontal list, shows any starting
 * image, and starts LoadBackgroundsTask to fill the shared items list. Tapping an entry either
 * opens an image picker at position 0 or previews a file already in the background folder, while
 * tapping download checks connectivity and free storage and then enqueues a DownloadManager
 * request. The receiver registered in onCreate matches each completion against pendingDownloads,
 * moves the file into the background folder and refreshes that row.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.AdBannerHelper;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media.BackgroundAdapter;
import app.media.BackgroundImage;
import app.media.BitmapLoader;
import app.media.BlurUtils;
import app.media.ImagePickerFragment;
import app.media.Logger;
import app.media.MediaUtils;
import app.media.MemoryUtils;

public class SelectBackgroundFragment extends Fragment implements BackgroundAdapter.OnItemActionListener {

    private static final String TAG = SelectBackgroundFragment.class.getSimpleName();

    /**
     * Maps the ids returned by enqueue in startDownload to the entry being fetched. The completion
     * broadcast carries only the id, so this map is how the receiver finds its BackgroundImage;
     * ids not in it are ignored.
     */
    private LongSparseArray<BackgroundImage> pendingDownloads = new LongSparseArray<>();

    /**
     * Added to the name of a file while it downloads. The receiver moves the finished file to a
     * name in the background folder without it.
     */
    private static final String FILE_PREFIX = "LMV_";

    /**
     * Backing list shared with the adapter. LoadBackgroundsTask fills it in place, and the click
     * handlers and receiver edit it by position, so its indices must match adapter positions.
     */
    private List<BackgroundImage> items;

    private BackgroundAdapter adapter;

    /**
     * Path of the background being previewed and returned on save. Null or empty makes save
     * cancel.
     */
    private String imagePath;
    /**
     * Unblurred decode of imagePath. Every blur starts from it, so lowering the seek bar reduces
     * the blur instead of blurring an already blurred image.
     */
    private Bitmap previewBitmap;

    private ImageView previewView;

    private View blurOverlay;

    private SeekBar blurSeekBar;

    /**
     * Looks up layout_ad_banner in this fragment's view, so it can only run once the view exists,
     * as it does at the end of onViewCreated.
     */
    private void loadBannerAd() {
        AdBannerHelper.with(requireActivity(),
                        getView().findViewById(R.id.layout_ad_banner))
                .setAdUnitId(getString(R.string.ad_banner_id))
                .load();
    }

    /**
     * Only a GONE overlay is switched to visible; an INVISIBLE one is left as it is. Each path
     * that sets a preview image calls this first.
     */
    public void showBlurOverlay() {
        if (blurOverlay.getVisibility() == View.GONE) {
            blurOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are radius 1, which shows the image without blur, and no path.
        blurRadius = getArguments().getInt("key_radius_background", 1);
        imagePath = getArguments().getString("key_image_path", null);
        // The receiver is registered here and unregistered in onDestroy, so a download that ends
        // while the view is gone is still renamed into place.
        requireContext().registerReceiver(this.downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The background folder and its .nomedia file are created before any list scan or download
        // writes there. The .nomedia file keeps the media scanner from listing these images in
        // galleries; a failure to create it is only printed.
        String backgroundDirPath = MediaUtils.getBackgroundDirPath();
        // Create audio folder
        File backgroundDir = new File(backgroundDirPath);
        if (!backgroundDir.exists()) backgroundDir.mkdirs();

        File nomedia = new File(backgroundDirPath, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_background, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is caught so that tearing down the fragment cannot crash.
            requireContext().unregisterReceiver(this.downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back arrow finishes the activity without setting a result here, unlike the save
        // action below.
        Toolbar toolbarSelectBackground = view.findViewById(R.id.toolbar);
        toolbarSelectBackground.setNavigationIcon(R.drawable.ic_back);
        toolbarSelectBackground.setNavigationOnClickListener(v -> requireActivity().finish());

        toolbarSelectBackground.inflateMenu(R.menu.menu_save_background);

        toolbarSelectBackground.getMenu().findItem(R.id.action_save).setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save) {
                // With no image chosen, save cancels and returns false. Otherwise the path and
                // radius go back under the keys background_image_path and radius_blur. Both
                // branches finish with the same fade animation.
                if (TextUtils.isEmpty(imagePath)) {
                    requireActivity().setResult(Activity.RESULT_CANCELED);
                    requireActivity().finish();
                    requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return false;
                }
                Intent intent = new Intent();
                intent.putExtra("background_image_path", imagePath);
                intent.putExtra("radius_blur", blurRadius);
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
                requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            return true;
        });

        blurOverlay = view.findViewById(R.id.view_blur);

        previewView = view.findViewById(R.id.image_view);

        blurSeekBar = view.findViewById(R.id.blur_seek_bar);
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // With radius = progress + 1, a max of 24 gives radii 1 to 25. For example, progress 9
        // gives radius 10, and a starting radius of 10 puts the bar at 9 further down.
        blurSeekBar.setMax(24);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The blur is recomputed only when the thumb is released, not on each progress step.
            // Without a preview bitmap the radius is not updated either, so save keeps returning
            // the earlier value.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (previewBitmap != null) {
                    blurRadius = seekBar.getProgress() + 1;
                    Bitmap bitmap = BlurUtils.blur(requireContext(), previewBitmap, blurRadius, true);
                    previewView.setImageBitmap(bitmap);
                }
            }
        });

        // A recreated view keeps the list, so selectedIndex still points into it below.
        if (items == null) items = new ArrayList<>();
        // The fragment is the adapter's listener, so row taps arrive in onPreviewClick and
        // onDownloadClick.
        adapter = new BackgroundAdapter(requireContext(), items, this);

        RecyclerView recyclerViewImage = view.findViewById(R.id.rv_images);
        recyclerViewImage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerViewImage.hasFixedSize();
        recyclerViewImage.setAdapter(adapter);

        // Restores the preview from the argument path. Screen width is used as both decode bounds,
        // giving a square target, and a blurred copy replaces it only when the radius is not 1. If
        // the file is gone and a list entry was selected, that entry's path is cleared and its row
        // redrawn. selectedIndex is -1 on a fresh fragment, so that branch only acts when the view
        // is recreated.
        if (this.imagePath != null) {
            if (new File(this.imagePath).exists()) {
                showBlurOverlay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int heightAndWidth = displayMetrics.widthPixels;
                previewBitmap = BitmapLoader.decodeBitmap(this.imagePath, heightAndWidth, heightAndWidth);
                previewView.setImageBitmap(previewBitmap);

                if (blurRadius != 1) {
                    Bitmap blurBitmap = BlurUtils.blur(requireContext(), previewBitmap, blurRadius, true);
                    previewView.setImageBitmap(blurBitmap);
                }
            } else {
                if (selectedIndex != -1) {
                    items.get(selectedIndex).path = null;
                    adapter.notifyItemChanged(selectedIndex);
                    Toast.makeText(requireContext(), R.string.msg_picture_not_exist, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Syncs the bar with the radius from the arguments or the user's last release. The list is
        // then rescanned off the main thread, and the task's result replaces items in
        // onPostExecute.
        blurSeekBar.setProgress(blurRadius - 1);
        new LoadBackgroundsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        loadBannerAd();
    }

    @Override
    public void onPreviewClick(int position) {
        // Position 0 is the picker slot rather than a stored background. The picked path is stored
        // even when the file is missing; in that case the preview is left unchanged and a toast is
        // shown. The picker is added over main_layout on the back stack, so pressing back returns
        // to this screen.
        if (position == 0) {
            ImagePickerFragment imagePickerFragment = ImagePickerFragment.newInstance(ImagePickerFragment.MODE_SINGLE_PICK, -1, false);
            imagePickerFragment.setImageChosenListener(imagePath -> {
                this.imagePath = imagePath;
                if (new File(imagePath).exists()) {
                    showBlurOverlay();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int heightAndWidth = displayMetrics.widthPixels;
                    previewBitmap = BitmapLoader.decodeBitmap(imagePath, heightAndWidth, heightAndWidth);
                    previewView.setImageBitmap(previewBitmap);

                    if (blurRadius != 1) {
                        Bitmap blurBitmap = BlurUtils.blur(requireContext(), previewBitmap, blurRadius, true);
                        previewView.setImageBitmap(blurBitmap);
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.msg_picture_not_exist, Toast.LENGTH_SHORT).show();
                }
            });
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.main_layout, imagePickerFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            // Other positions preview the entry's stored path, decoded and blurred the same way as
            // above. selectedIndex changes only when the file exists. If the file is missing, the
            // entry's path is cleared and its row redrawn with no path.
            imagePath = items.get(position).path;
            if (new File(imagePath).exists()) {
                showBlurOverlay();
                selectedIndex = position;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int heightAndWidth = displayMetrics.widthPixels;
                previewBitmap = BitmapLoader.decodeBitmap(imagePath, heightAndWidth, heightAndWidth);
                previewView.setImageBitmap(previewBitmap);

                if (blurRadius != 1) {
                    Bitmap blurBitmap = BlurUtils.blur(requireContext(), previewBitmap, blurRadius, true);
                    previewView.setImageBitmap(blurBitmap);
                }
            } else {
                items.get(position).path = null;
                adapter.notifyItemChanged(position);
                Toast.makeText(requireContext(), R.string.msg_picture_not_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The connectivity check runs on a pool thread. The result is handled on the main thread,
     * where isAdded guards against the fragment having been detached meanwhile, since
     * requireContext would then throw. Below 10 MB free (10 × 1024 × 1024 bytes) a toast is shown
     * instead. The downloading flag stops a second tap on the same entry from enqueueing a
     * duplicate, and the row is redrawn before the request is enqueued.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onDownloadClick(final int position) {
        final BackgroundImage image = items.get(position);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return MediaUtils.isOnline();
            }

            @Override
            protected void onPostExecute(Boolean online) {
                if (!isAdded()) {
                    return;
                }
                if (online) {
                    long available = MemoryUtils.getAvailableMemory();
                    // 10 MB
                    if (available < 10485760L) {
                        Toast.makeText(requireContext(), getString(R.string.msg_not_enough_memory), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (image.downloading)
                        return;
                    image.downloading = true;
                    adapter.notifyItemChanged(position);

                    startDownload(image);
                } else {
                    // When offline, a NoInternetDialog is shown and nothing is enqueued.
                    NoInternetDialog.newInstance().show(requireActivity().getSupportFragmentManager(), "dialog");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The bundle keys match those read in onCreate.
     */
    public static SelectBackgroundFragment newInstance(String imagePath, int radius) {
        Bundle args = new Bundle();
        args.putString("key_image_path", imagePath);
        args.putInt("key_radius_background", radius);
        SelectBackgroundFragment fragment = new SelectBackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The id defaults to -1 when the extra is missing, which matches no pending entry. For
     * example, bg_3.jpg is downloaded as LMV_bg_3.jpg and ends up at the background folder path
     * plus bg_3.jpg. Above API 28 the source is the public Downloads folder. Otherwise it is the
     * background folder itself, and an existing target is deleted first. The result of renameTo is
     * not checked.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (pendingDownloads.get(downloadId) != null) {
                BackgroundImage image = pendingDownloads.get(downloadId);
                String fileName = FILE_PREFIX + image.fileName;
                String backgroundDirPath = MediaUtils.getBackgroundDirPath();
                String outputPath = backgroundDirPath + File.separator + fileName;

                image.downloading = false;
                image.path = MediaUtils.getBackgroundDirPath() + File.separator + image.fileName.replace(FILE_PREFIX, "");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_DOWNLOADS), fileName);
                    file.renameTo(new File(image.path));
                    Logger.log("xxx file: " + file.getAbsolutePath() + "___" + image.path);
                } else {
                    File file = new File(outputPath);
                    File fileOutput = new File(image.path);
                    if (fileOutput.exists())
                        fileOutput.delete();
                    file.renameTo(fileOutput);
                }

                // Entries are matched by fileName rather than by identity, because
                // LoadBackgroundsTask may have replaced items with new objects since the download
                // began. The completed instance is put back into the row with the same name.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).fileName.equals(image.fileName)) {
                        items.set(i, image);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }

                Logger.log(TAG, " downloadId: complete" + downloadId + " url: " + image.url + " outputPath: " + image.path + "___" + new File(image.path).exists());

                // The file move and list update run even when the fragment is detached, since the
                // receiver stays registered until onDestroy. Only the toast needs an attached
                // context.
                if (isAdded()) {
                    Toast.makeText(requireContext(), R.string.download_completed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Above API 28 the target is the public Downloads folder; otherwise it is the background
     * folder, both with the prefix. A leftover file at the target is deleted first so the name the
     * receiver later looks for is free.
     */
    public void startDownload(BackgroundImage image) {
        File outputFile;
        // Above Android 9 the file is downloaded to the public Downloads folder and moved when complete
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            outputFile = new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS), FILE_PREFIX + image.fileName);
        } else {
            outputFile = new File(MediaUtils.getBackgroundDirPath(), FILE_PREFIX + image.fileName);
        }
        if (outputFile.exists()) {
            outputFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(image.url))
                .setTitle(getString(R.string.downloading))
                .setDescription(image.fileName)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                        DownloadManager.Request.NETWORK_MOBILE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(outputFile))
                .setAllowedOverRoaming(false)
                .setVisibleInDownloadsUi(true);
        // Wifi and mobile networks are allowed but roaming is not, and the system notification
        // stays visible. The id is stored so the receiver can map the completion back to this
        // entry.
        long downloadId = ((DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        pendingDownloads.put(downloadId, image);
        Logger.log(TAG, " downloadId: " + downloadId + " url: " + image.url + " outputPath: " + outputFile.getAbsolutePath()
                + "___" + Uri.fromFile(outputFile).toString());
    }

    /**
     * Ranges from 1 to 25 when set from the seek bar; a value from the arguments is used as given.
     */
    private int blurRadius = 1;

    /**
     * Index of the list entry last previewed, or -1 when none has been.
     */
    private int selectedIndex = -1;

    @SuppressLint("StaticFieldLeak")
    private class LoadBackgroundsTask extends AsyncTask<Void, Void, List<BackgroundImage>> {

        /**
         * fileNames and drawables are parallel arrays read by the same index, so each
         * BackgroundImage gets the name and drawable at position i. Index 0 is the picker slot and
         * has drawable -1.
         */
        private String[] fileNames = new String[]{
                "",
                "bg_1.jpg",
                "bg_2.jpg",
                "bg_3.jpg",
                "bg_4.jpg",
                "bg_5.jpg",
                "bg_6.jpg",
                "bg_7.jpg",
                "bg_8.jpg",
                "bg_9.jpg",
                "bg_10.jpg",
                "bg_11.jpg",
                "bg_12.jpg",
                "bg_13.jpg",
                "bg_14.jpg",
                "bg_15.jpg"
        };

        private int[] drawables = new int[]{
                -1,
                R.drawable.bg1,
                R.drawable.bg2,
                R.drawable.bg3,
                R.drawable.bg4,
                R.drawable.bg5,
                R.drawable.bg6,
                R.drawable.bg7,
                R.drawable.bg8,
                R.drawable.bg9,
                R.drawable.bg10,
                R.drawable.bg11,
                R.drawable.bg12,
                R.drawable.bg13,
                R.drawable.bg14,
                R.drawable.bg15
        };

        @Override
        protected List<BackgroundImage> doInBackground(Void... params) {
            String backgroundDirPath = MediaUtils.getBackgroundDirPath();
            List<BackgroundImage> backgrounds = new ArrayList<>();
            // An entry gets a path only when its file exists in the background folder. A null path
            // marks it as not downloaded, the same state that onPreviewClick and onViewCreated set
            // when a file has disappeared.
            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];
                if (new File(backgroundDirPath, fileName).exists()) {
                    String path = backgroundDirPath + File.separator + fileName;
                    backgrounds.add(new BackgroundImage(fileName, path, drawables[i]));
                } else {
                    backgrounds.add(new BackgroundImage(fileName, null, drawables[i]));
                }
            }
            // The list is built off the main thread and takes the adapter's place in onPostExecute.
            return backgrounds;
        }

        @Override
        protected void onPostExecute(List<BackgroundImage> backgrounds) {
            super.onPostExecute(backgrounds);
            // The list is cleared and refilled in place so the adapter, which holds this same list
            // object, sees the new entries. Assigning a new list would leave the adapter showing
            // the old one.
            items.clear();
            items.addAll(backgrounds);
            adapter.notifyDataSetChanged();
        }
    }

}
