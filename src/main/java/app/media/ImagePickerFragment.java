/*
 * Lets the user browse device images by folder, grouped into day sections, and either pick one
 * image or build an ordered selection. setupViews reads the arguments and wires the folder list
 * and the three-column grid. When the mode is not single-pick it also sets up a draggable strip of
 * selected images; in every mode it then starts LoadFoldersTask, whose result fills the folder
 * list and shows the first folder through groupImagesByDate. Folder clicks refill currentImages
 * and regroup them. Image clicks either hand one path to imageChosenListener or append to
 * selectedImages, which the next button turns into timeline items or passes to the host activity.
 */
package app.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.AdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.media.soltara.slideshow.TransitionRegistry;
import com.media.soltara.slideshow.ui.BaseNavigationFragment;
import com.media.soltara.slideshow.ui.PreviewActivity;
import com.media.bstech.slideshow.view.LoadingView;
import com.videoeffect.slideshow.videomaker.love.R;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerFragment extends BaseNavigationFragment
        implements
        FolderAdapter.FolderClickListener, DateSectionAdapter.OnImageSelectedListener, SelectedImagesAdapter.OnImageRemovedListener, View.OnClickListener {
    private static final String SELECT_TYPE_KEY = "select_type";
    /**
     * Either MODE_MULTI_SELECT or MODE_SINGLE_PICK, read from the arguments in setupViews;
     * single-pick hides the selection strip and returns on the first valid click.
     */
    private int selectMode;
    public static final int MODE_MULTI_SELECT = 0;
    public static final int MODE_SINGLE_PICK = 1;

    /**
     * A value of -1 makes the next button build a new timeline and open the preview; any other
     * value returns the selection to the host activity instead.
     */
    private int imagePosition = 0;
    /**
     * Only passed on to PreviewActivity as the "has_video_frame" extra.
     */
    private boolean hasVideoFrame = false;
    private RecyclerView folderRecycler, imageRecycler;
    private ImageGridAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private View folderPanel;
    private LoadingView loadingView;
    private TextView folderNameView;
    /**
     * Tracks whether the folder panel is shown; toggleFolderPanel flips it together with the arrow
     * rotation and the sort button's visibility.
     */
    private boolean folderPanelOpen = false;
    private List<Folder> folders = new ArrayList<>();
    private List<ImageItem> allImages = new ArrayList<>();
    private List<ImageItem> currentImages = new ArrayList<>();
    /**
     * Ordered as the user picked or dragged them; the same ImageItem may appear more than once,
     * and its selectCount counts those occurrences.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();

    private ImageView sortButton;
    private TextView selectedCountText;
    private ImageView folderArrowIcon;
    private SelectedImagesAdapter selectedAdapter;
    private ItemTouchHelper dragHelper;
    /**
     * Reduced in setupViews by the number of items already on the timeline, so the total stays
     * within 200.
     */
    private int maxSelection = 200;

    private OnImageChosenListener imageChosenListener;


    public interface OnImageChosenListener {
        void onImageChosen(String imagePath);
    }

    public interface OnImagesSelectedListener {
        void onImagesSelected(List<ImageItem> images);
    }

    /**
     * Keyed by the dateMillis of the first image of each run, not by a day boundary; rebuilt from
     * scratch on every regrouping.
     */
    private HashMap<Long, List<ImageItem>> imagesByDate = new HashMap<Long, List<ImageItem>>();
    private List<DateSection> dateSections = new ArrayList<>();
    /**
     * One adapter per DateSection, in sorted section order; onImageRemoved searches it by date key
     * to find an image's cell.
     */
    private List<DateSectionAdapter> sectionAdapters = new ArrayList<>();


    /**
     * Splits currentImages into day runs, sorts the sections and rebuilds every section adapter in
     * the grid. It must run on the main thread after imageAdapter exists, and it is re-run on
     * every folder change or sort change.
     */
    private void groupImagesByDate() {
        // DateSection.sortOrder is a static shared by all sections; it is loaded from the saved
        // setting here, before Collections.sort below runs.
        DateSection.sortOrder = SettingsStore.getSortOrder(requireContext());
        dateSections.clear();
        sectionAdapters.clear();
        imagesByDate.clear();

        long timeDiff;
        long sectionKey = 0;
        long day;
        long previousDay;
        for (int i = 0; i < currentImages.size(); i++) {
            // Whole days since the epoch: 1000 * 86400 is 86,400,000 ms, which fits in an int.
            day = currentImages.get(i).dateMillis / (1000 * 86400);
            previousDay = 0;
            if (i != 0) {
                previousDay = currentImages.get(i - 1).dateMillis / (1000 * 86400);
            }
            // Positive only when the previous image lies on a later day. For example, a previous
            // dateMillis of 172,800,000 (day 2) and a current one of 90,000,000 (day 1) give 1, so
            // a new section keyed 90,000,000 starts.
            timeDiff = previousDay - day;
            // a new section starts at the first image or when the day number drops from the previous image
            if (i == 0 || timeDiff >= 1) {
                sectionKey = currentImages.get(i).dateMillis;
                List<ImageItem> items = imagesByDate.get(sectionKey);
                if (items == null) {
                    items = new ArrayList<>();
                }
                // The string key lets onImageRemoved match a selected item back to its
                // DateSectionAdapter.
                currentImages.get(i).dateKey = sectionKey + "";
                items.add(currentImages.get(i));
                imagesByDate.put(sectionKey, items);
            } else {
                List<ImageItem> items = imagesByDate.get(sectionKey);
                if (items == null) {
                    items = new ArrayList<>();
                }
                currentImages.get(i).dateKey = sectionKey + "";
                items.add(currentImages.get(i));
                imagesByDate.put(sectionKey, items);
            }
        }

        List<Map.Entry<Long, List<ImageItem>>> entryList = new ArrayList<>(imagesByDate.entrySet());
        dateSections = new ArrayList<>();
        dateSections.clear();
        for (Map.Entry<Long, List<ImageItem>> entry : entryList) {
            DateSection section = new DateSection();
            section.dateKey = entry.getKey();
            section.images = entry.getValue();
            dateSections.add(section);
        }
        // Order comes from DateSection's own comparison, so sections are grouped first and only
        // then ordered.
        Collections.sort(dateSections);
        for (int i = 0; i < dateSections.size(); i++) {
            Logger.debug("xxx section "
                    + MediaUtils.formatDate(dateSections.get(i).dateKey + "", "MMM dd yyyy") + "  " + dateSections.get(i).dateKey);

        }
        // Existing section adapters are dropped before the new ones are added, so regrouping never
        // duplicates headers.
        imageAdapter.clear();
        for (DateSection section : dateSections) {
            DateSectionAdapter sectionAdapter = new DateSectionAdapter(section.dateKey + "", section.images, requireContext(), this);
            sectionAdapters.add(sectionAdapter);
        }
        for (DateSectionAdapter sectionAdapter : sectionAdapters) {
            imageAdapter.addSectionAdapter(sectionAdapter.getDateKey(), sectionAdapter);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the count as "count/maxSelection" inside a coloured font tag rendered by
     * Html.fromHtml; called with 0 at setup and after each add or remove.
     */
    private void updateSelectedCount(int selectedCount) {
        selectedCountText.setText(
                Html.fromHtml(requireContext().getString(R.string.selected)
                        + " "
                        + "<font color=#4223FD>" + selectedCount + "/"
                        + maxSelection + "</font> "));
    }

    /**
     * While the panel is open, the sort button is INVISIBLE rather than GONE, so the header layout
     * keeps its space.
     */
    private void toggleFolderPanel() {
        if (folderPanelOpen) {
            folderPanelOpen = false;
            folderArrowIcon.setRotation(0);
            getView().findViewById(R.id.iv_sort).setVisibility(View.VISIBLE);
            hidePanelWithSlide(folderPanel, View.GONE);
        } else {
            folderPanelOpen = true;
            folderArrowIcon.setRotation(180);
            getView().findViewById(R.id.iv_sort).setVisibility(View.INVISIBLE);
            showPanelWithSlide(folderPanel, View.VISIBLE);
        }
    }

    /**
     * Sort order is stored as 0 for ascending and 1 for descending creation time, persisted
     * through SettingsStore and applied at once by regrouping the current folder.
     */
    private void showSortMenu() {
        PopupMenu popupMenu = new PopupMenu(requireContext(), sortButton);
        popupMenu.inflate(R.menu.menu_sort_image);
        popupMenu.getMenu().findItem(R.id.menu_sort_by_time_asc)
                .setTitle(getString(R.string.created_time) + ": " + getString(R.string.ascending));
        popupMenu.getMenu().findItem(R.id.menu_sort_by_time_desc)
                .setTitle(getString(R.string.created_time) + ": " + getString(R.string.descending));

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {

                case R.id.menu_sort_by_time_asc:
                    SettingsStore.setSortOrder(requireContext(), 0);
                    DateSection.sortOrder = 0;
                    groupImagesByDate();
                    break;
                case R.id.menu_sort_by_time_desc:
                    SettingsStore.setSortOrder(requireContext(), 1);
                    DateSection.sortOrder = 1;
                    groupImagesByDate();
                    break;
                default:
                    break;
            }
            popupMenu.dismiss();
            // The menu is dismissed explicitly, so the returned false does not leave it open.
            return false;
        });
        popupMenu.show();
    }

    @Override
    protected void handleBackPress() {
        if (selectMode == MODE_MULTI_SELECT && folderPanelOpen) {
            toggleFolderPanel();
        } else {
            super.handleBackPress();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_choose_folder:
                toggleFolderPanel();
                break;
            case R.id.iv_back:
                handleBackPress();
                break;
            case R.id.iv_sort:
                showSortMenu();
                break;
        }
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_images_new, container, false);
    }

    private void loadNativeAd(View parentView) {
        List<UnifiedNativeAd> nativeAds = AdManager.getInstance().getNativeAds();
        if(nativeAds.size()>0) bindNativeAd(nativeAds.get(0), parentView.findViewById(R.id.ad_view));
    }

    /**
     * Makes the panel visible so it can draw, slides it up from its own height to its place over
     * 200 ms, and then applies the given visibility.
     */
    public void showPanelWithSlide(final View panel, final int visibility ) {
        panel.setVisibility(View.VISIBLE);
        TranslateAnimation slideAnim = new TranslateAnimation(0, 0, panel.getHeight(), 0);
        slideAnim.setDuration(200);
        panel.startAnimation(slideAnim);        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) { panel.setVisibility(visibility);}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Slides the panel down by its height over 200 ms. It stays visible while moving and receives
     * the requested visibility (GONE from toggleFolderPanel) only when the animation ends.
     */
    public void hidePanelWithSlide(final View panel, final int visibility ) {
        TranslateAnimation slideAnim = new TranslateAnimation(0, 0, 0, panel.getHeight());
        slideAnim.setDuration(200);
        panel.startAnimation(slideAnim);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) { panel.setVisibility(visibility);}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void setImageChosenListener(OnImageChosenListener listener) {
        imageChosenListener = listener;
    }

    /**
     * The three values travel in the arguments Bundle and are read back in setupViews; the keys
     * must match the ones used there.
     */
    public static ImagePickerFragment newInstance(int selectType, int imagePosition, boolean hasVideoFrame) {
        Bundle args = new Bundle();
        ImagePickerFragment fragment = new ImagePickerFragment();
        args.putInt(SELECT_TYPE_KEY, selectType);
        args.putInt("image_position", imagePosition);
        args.putBoolean("has_video_frame", hasVideoFrame);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews(View view) {
        // Copies the bundled default music and video frame in the background, with the context
        // taken now, so a detach before the task runs does not stop it.
        Context context = requireContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MediaUtils.copyRawResource(context, R.raw.music_default,
                        MediaUtils.getMusicDirPath(), "Default music.mp3");
                MediaUtils.copyRawResource(context, R.raw.video_frame_default,
                        MediaUtils.getFrameDirPath(), "Default Video Frame.mp4");
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        selectMode = getArguments().getInt(SELECT_TYPE_KEY);
        imagePosition = getArguments().getInt("image_position");
        hasVideoFrame = getArguments().getBoolean("has_video_frame", false);

        folderAdapter = new FolderAdapter(requireContext(), folders, this);
        folderRecycler = view.findViewById(R.id.rv_folders);
        folderRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        folderRecycler.setAdapter(folderAdapter);

        imageAdapter = new ImageGridAdapter();
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        // Header rows take all 3 columns and image cells take 1, so each date header sits on its
        // own line above its images.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (imageAdapter.getViewType(position)) {
                    case ImageGridAdapter.VIEW_TYPE_HEADER:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        imageRecycler = view.findViewById(R.id.rv_images);
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageRecycler.setAdapter(imageAdapter);

        folderNameView = view.findViewById(R.id.tv_folder_name);
        folderPanel = view.findViewById(R.id.view_folder);
        loadingView = new LoadingView(requireActivity());
        loadingView.setColorFilter(requireActivity().getResources().getColor(R.color.blue_sea), PorterDuff.Mode.SRC_IN);
        folderArrowIcon = view.findViewById(R.id.ic_arrow);
        view.findViewById(R.id.view_choose_folder).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        sortButton = view.findViewById(R.id.iv_sort);
        sortButton.setOnClickListener(this);

        if (selectMode == MODE_SINGLE_PICK) {
            view.findViewById(R.id.view_select).setVisibility(View.GONE);
        } else {
            // For example, with 5 items already on the timeline, at most 195 more can be selected.
            maxSelection -= TransitionTimeline.getInstance().size();
            selectedAdapter = new SelectedImagesAdapter(requireContext(), selectedImages, this);
            RecyclerView selectedRecycler = view.findViewById(R.id.rv_images_selected);
            selectedRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
            selectedRecycler.setAdapter(selectedAdapter);

            // ItemMoveCallback reorders selectedImages through selectedAdapter; drags start from
            // onStartDrag.
            ItemTouchHelper.Callback touchHelperCallback = new ItemMoveCallback(selectedAdapter);
            dragHelper = new ItemTouchHelper(touchHelperCallback);
            dragHelper.attachToRecyclerView(selectedRecycler);

            view.findViewById(R.id.tv_next).setOnClickListener(v -> {
                // A new slideshow needs at least two images; adding to an existing one accepts any
                // count, even zero.
                if (imagePosition == -1 && selectedImages.size() < 2) {
                    Toast.makeText(requireContext(), getString(R.string.msg_not_enough_image), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (imagePosition == -1) {
                    // Every selected image becomes a TimelineItem with the stored default duration
                    // and a random transition, appended to the shared TransitionTimeline in
                    // selection order.
                    MediaUtils.clearCaches();
                    int defaultDuration = SettingsStore.getTransitionDuration(requireContext());
                    boolean transitionUnlocked = MediaUtils.isTransitionUnlocked(requireContext());
                    for (ImageItem item : selectedImages) {
                        TimelineItem timelineItem = new TimelineItem(item.path, defaultDuration, TransitionRegistry.pickRandomTransition(transitionUnlocked));
                        TransitionTimeline.getInstance().add(timelineItem);
                    }

                    Intent intent = new Intent(requireContext(), PreviewActivity.class);
                    intent.putExtra("has_video_frame", hasVideoFrame);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    // The host activity must implement OnImagesSelectedListener, or this cast
                    // throws ClassCastException; the fragment pops itself after delivering the
                    // list.
                    OnImagesSelectedListener imagesSelectedListener = (OnImagesSelectedListener) requireActivity();
                    imagesSelectedListener.onImagesSelected(selectedImages);
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
            });

            selectedCountText = view.findViewById(R.id.image_count);
            updateSelectedCount(0);
        }

        // Folder loading runs on the thread pool in parallel with the resource copy started above;
        // the grid fills only in onPostExecute.
        new LoadFoldersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadNativeAd(view);
    }

    /**
     * Fills the ad layout from the ad's assets and calls setNativeAd last, after all asset views
     * are registered and filled.
     */
    private void bindNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (unifiedNativeAd.getIcon() == null) {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Only one of star rating and advertiser is shown: a rating hides the advertiser, and with
        // neither both stay hidden.
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (unifiedNativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        adView.setNativeAd(unifiedNativeAd);
    }


    @Override
    public void onFolderClick(Folder folder) {
        toggleFolderPanel();
        currentImages.clear();
        currentImages.addAll(folder.images);
        groupImagesByDate();
        imageRecycler.scrollToPosition(0);
        folderNameView.setText(folder.name);
        getView().findViewById(R.id.iv_sort).setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageSelected(int position, String dateKey, DateSectionAdapter adapter, ImageItem imageItem) {
        // Locates the clicked item in currentImages by path; the grid position and dateKey from
        // the section adapter are kept for refreshing that cell.
        int imagePos = 0;
        for (int i = 0; i < currentImages.size(); i++) {
            if (currentImages.get(i).path.equals(imageItem.path)) {
                imagePos = i;
                break;
            }
        }
        if (currentImages.get(imagePos).invalid) {
            Toast.makeText(requireContext(), R.string.msg_image_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // In single-pick mode the path goes to imageChosenListener and the picker closes; without
        // a listener, the click does nothing further.
        if (selectMode == MODE_SINGLE_PICK) {
            if (imageChosenListener != null) {
                imageChosenListener.onImageChosen(currentImages.get(imagePos).path);
                requireActivity().getSupportFragmentManager().popBackStack();
            }
            return;
        }
        if (selectedImages.size() >= maxSelection) {
            Toast.makeText(requireContext(), R.string.msg_cannot_select_more_picture, Toast.LENGTH_SHORT).show();
        } else {
            ImageItem item = currentImages.get(imagePos);
            // selectCount goes up once per pick, so the same image picked twice shows a count of 2
            // and appears twice in the strip.
            item.selectCount++;
            imageAdapter.updateItemSelection(dateKey, position);
            selectedImages.add(item);
            selectedAdapter.notifyItemInserted(selectedImages.size() - 1);
            updateSelectedCount(selectedImages.size());
        }
    }

    @Override
    public void onImageRemoved(int positionInSelectedList, ImageItem item) {
        Logger.info("xxx onImage removed: " + item.path + "___" + MediaUtils.formatDate(item.dateKey, "dd-MM-yyyy"));
        DateSectionAdapter sectionAdapter = null;
        for (DateSectionAdapter candidate : sectionAdapters) {
            if (item.dateKey.equals(candidate.getDateKey())) {
                sectionAdapter = candidate;
                break;
            }
        }
        if (sectionAdapter != null) {
            int positionInDateSection = 0;
            for (int i = 0; i < sectionAdapter.getImages().size(); i++) {
                ImageItem imageItem = sectionAdapter.getImages().get(i);
                if (item.id == imageItem.id) {
                    positionInDateSection = i;
                    break;
                }
            }
            if (positionInSelectedList >= 0 && positionInSelectedList < selectedImages.size()) {
                ImageItem removedItem = selectedImages.remove(positionInSelectedList);
                removedItem.selectCount--;
                selectedAdapter.notifyItemRemoved(positionInSelectedList);
                updateSelectedCount(selectedImages.size());
                for (int i = 0; i < currentImages.size(); i++) {
                    if (removedItem.id == currentImages.get(i).id) {
                        imageAdapter.updateItemSelection(item.dateKey, positionInDateSection);
                    }
                }
            }

        } else {
            Folder folder = null;
            long id = -1l;
            for (int i = 0; i < folders.size(); i++) {
                if (item.folderId == folders.get(i).id) {
                    id = item.folderId;
                    folder = folders.get(i);
                    break;
                }
            }
            if (id != -1 && folder.thumbPath != null) {
                for (int i = 0; i < folder.images.size(); i++) {
                    if (folder.images.get(i).path.equals(item.path)) {
                        ImageItem removedItem = selectedImages.remove(positionInSelectedList);
                        removedItem.selectCount--;
                        selectedAdapter.notifyItemRemoved(positionInSelectedList);
                        updateSelectedCount(selectedImages.size());
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from the selected strip's items; dragHelper exists only when the mode is not
        // single-pick.
        dragHelper.startDrag(viewHolder);
    }

    @Override
    public void onSelectedItemChanged(int toPosition) {
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
        /**
         * Captured when the task is constructed in setupViews, so the background work does not
         * call requireContext after a detach.
         */
        private final Context context = requireContext();

        @Override
        protected Void doInBackground(Void... voids) {
            List<ImageItem> allImages = MediaUtils.listImages(context);
            List<Folder> folds = MediaUtils.listImageFolders(context);
            ImagePickerFragment.this.allImages.addAll(allImages);
            folders.addAll(folds);
            folderAdapter.setFolders(folds);
            // A synthetic folder with id -1 holding all images, thumbnailed by the first image, is
            // put first, so it is the one shown initially.
            if (allImages.size() > 0) {
                Folder allImagesFolder = new Folder(-1, context.getString(R.string.all), allImages.get(0).path);
                allImagesFolder.images = allImages;
                folders.add(0, allImagesFolder);
            }
            folderAdapter.setFolders(folders);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With no folders the grid stays empty and no section grouping runs; nor does it once
            // the picker has been left.
            if (folders.isEmpty() || !isAdded()) {
                return;
            }
            folderAdapter.notifyDataSetChanged();
            folderNameView.setText(folders.get(0).name);
            currentImages.addAll(folders.get(0).images);
            groupImagesByDate();
        }
    }
}
