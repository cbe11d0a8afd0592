/*
 * Builds the home screen and routes its actions: a toolbar with a menu and a search field, two
 * child list pages (videos and photos) switched by tabs, a horizontal strip of recent drafts, and
 * buttons that replace the main fragment with the picker, the drafts or other screens. currentPage
 * decides which page the sort, select-all and delete actions reach, and updateToolbarForSelection
 * switches the toolbar between its normal and selection modes. Two broadcast receivers reload the
 * pages or the draft strip. They are registered during setupViews and unregistered in
 * onDestroyView. setupViews must inflate the menu before the first toolbar update and create the
 * pages before the search listener can fire.
 */
package com.media.soltara.slideshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.List;

import app.media.Draft;
import app.media.DraftRecentAdapter;
import app.media.ImageInfo;
import app.media.Video;
import app.media.ImagePickerFragment;
import app.media.MediaUtils;
import app.media.SettingsStore;
import app.media.VideoDraftDatabase;
import com.media.soltara.slideshow.MyApplication;
import com.soltara.editimage.activity.EditImageActivity;



/**
 * The main screen: its toolbar with the search field over the lists of the user's work. The
 * child lists drop the search focus and report their selection count here.
 */
public class HomeFragment extends BaseNavigationFragment {
    private Toolbar toolbar;
    private EditText searchText;
    // The two pages, "My videos" (0) and "My photos" (1); the search, the sort and the selection
    // act on the page shown.
    private VideoListFragment videoList;
    private PhotoListFragment photoList;
    /**
     * 0 is the video page and 1 the photo page; setupPages selects the matching tab, and
     * onTabSelected changes it.
     */
    private int currentPage = 0;
    /**
     * Shared with DraftRecentAdapter: loadRecentDrafts refills this same list object rather than
     * replacing it, so the adapter keeps seeing the current drafts.
     */
    private final List<Draft> recentDrafts = new ArrayList<>();
    private RecyclerView recentDraftsList;

    /**
     * A draft saved or deleted ("key_reload_draft_recent") or exported ("action_reload_draft")
     * changes the recent drafts.
     */
    private final BroadcastReceiver recentDraftsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecentDrafts();
        }
    };

    /**
     * An export adds a video ("action_reload_draft") and the photo editor saves a photo
     * ("update_image"): the page concerned is made again, which loads its list anew.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than update_image (here action_reload_draft) remakes the video
            // page. Detaching and attaching tears down and rebuilds the page's view.
            Fragment page = "update_image".equals(intent.getAction()) ? photoList : videoList;
            // The broadcast can arrive after the activity has saved its state, for example while
            // another screen is in front, where a plain commit would throw IllegalStateException.
            getChildFragmentManager().beginTransaction().detach(page).attach(page).commitAllowingStateLoss();
        }
    };

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void setupViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        searchText = view.findViewById(R.id.edt_search);
        // The menu must exist before updateToolbarForSelection, which toggles its groups.
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        // The navigation icon is only set in selection mode, so this click always leaves selection
        // mode.
        toolbar.setNavigationOnClickListener(v -> clearSelection());
        view.findViewById(R.id.btn_create).setOnClickListener(v -> {
            MediaUtils.clearCaches();
            // Passes -1 where the editor passes its insert position, and false for the video
            // frame; btn_video_frame passes true.
            replaceMainFragment(ImagePickerFragment.newInstance(ImagePickerFragment.MODE_MULTI_SELECT, -1, false));
        });
        // The slideshow with the video frame is marked new until it is first used.
        View newVideoFrame = view.findViewById(R.id.text_new_video_frame);
        // The badge shows while the stored flag is set; the first tap clears the flag and hides
        // the badge before the picker opens.
        newVideoFrame.setVisibility(SettingsStore.isNewFeatureVideoFrame(requireContext()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_video_frame).setOnClickListener(v -> {
            SettingsStore.setNewFeatureVideoFrame(requireContext(), false);
            newVideoFrame.setVisibility(View.GONE);
            MediaUtils.clearCaches();
            replaceMainFragment(ImagePickerFragment.newInstance(ImagePickerFragment.MODE_MULTI_SELECT, -1, true));
        });
        // Starts in normal mode, with the normal menu group, the app title and no navigation icon.
        updateToolbarForSelection(0);
        // Must run before the TextWatcher is added, since afterTextChanged calls into both pages.
        setupPages(view);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query goes to both pages, not only the one shown, so the hidden page is
                // already filtered when its tab is chosen.
                videoList.searchAndScrollToTop(s.toString());
                photoList.applySearchQuery(s.toString());
            }
        });
        IntentFilter filter = new IntentFilter("action_reload_draft");
        filter.addAction("update_image");
        // Registered on the activity rather than the fragment, so onDestroyView must unregister it
        // to match this registration.
        requireActivity().registerReceiver(reloadReceiver, filter);
        view.findViewById(R.id.btn_drafts).setOnClickListener(v -> replaceMainFragment(DraftFragment.newInstance()));
        setupRecentDrafts(view);
        view.findViewById(R.id.btn_photo_editor).setOnClickListener(v -> {
            ImagePickerFragment picker = ImagePickerFragment.newInstance(ImagePickerFragment.MODE_SINGLE_PICK, -1, false);
            // The picked photo opens in the photo editor, which saves into the app's folder; its
            // result comes back to MainActivity (REQUEST_CODE).
            picker.setImageChosenListener(path -> EditImageActivity.start(requireActivity(), path,
                    MediaUtils.getVideoDirPath(), MyApplication.adsEnabled, MainActivity.REQUEST_CODE));
            replaceMainFragment(picker);
        });
    }

    /**
     * The strip of the latest drafts not yet exported; a tap opens the draft in the editor.
     */
    private void setupRecentDrafts(View view) {
        recentDraftsList = view.findViewById(R.id.rv_recent_drafts);
        recentDraftsList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // The click position indexes recentDrafts directly, so the list and the adapter must stay
        // in step.
        recentDraftsList.setAdapter(new DraftRecentAdapter(requireContext(), recentDrafts, position -> {
            Draft draft = recentDrafts.get(position);
            Intent intent = new Intent(requireContext(), PreviewActivity.class);
            // The same keys PreviewActivity reads. With a draft_id above 0, it loads the draft row
            // and its values override these extras.
            intent.putExtra("draft_id", draft.id);
            intent.putExtra("video_ratio", draft.videoRatio);
            intent.putExtra("frame_res_id", draft.framePosition);
            intent.putExtra("background_image_path", draft.background);
            intent.putExtra("radius_blur", draft.radiusBlur);
            startActivity(intent);
        }));
        IntentFilter filter = new IntentFilter("key_reload_draft_recent");
        // action_reload_draft also reaches reloadReceiver, so one export refreshes both the video
        // page and this strip.
        filter.addAction("action_reload_draft");
        requireActivity().registerReceiver(recentDraftsReceiver, filter);
        loadRecentDrafts();
    }

    private void loadRecentDrafts() {
        recentDrafts.clear();
        recentDrafts.addAll(VideoDraftDatabase.getInstance(requireContext()).getLimitedDrafts(false));
        recentDraftsList.getAdapter().notifyDataSetChanged();
        // An empty result hides the strip entirely instead of showing an empty row.
        recentDraftsList.setVisibility(recentDrafts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setupPages(View view) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation the child fragment manager restores the pages under these tags, so
        // looking them up first avoids adding a second pair.
        videoList = (VideoListFragment) fragmentManager.findFragmentByTag("videos");
        photoList = (PhotoListFragment) fragmentManager.findFragmentByTag("photos");
        // Only videoList is checked because both pages are always added in one transaction.
        // commitNow makes them exist before the tab and search listeners can use them.
        if (videoList == null) {
            videoList = new VideoListFragment();
            photoList = new PhotoListFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.layout_pages, videoList, "videos")
                    .add(R.id.layout_pages, photoList, "photos")
                    .hide(photoList)
                    .commitNow();
        }
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Exactly one of the two flags is true. The listener is attached afterwards, so this
        // initial selection runs no show/hide transaction.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_videos), currentPage == 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_photos), currentPage == 1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Runs before currentPage changes, so it clears the selection of the page being
                // left and resets the toolbar.
                clearSelection();
                currentPage = tab.getPosition();
                getChildFragmentManager().beginTransaction()
                        .show(currentPage == 0 ? videoList : photoList)
                        .hide(currentPage == 0 ? photoList : videoList)
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Returns false for ids not handled here so the toolbar can pass them on, and true otherwise.
     */
    private boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_studio) {
            replaceMainFragment(VideoStudioFragment.newInstance());
        } else if (id == R.id.action_settings) {
            replaceMainFragment(VideoExportSettingsFragment.newInstance());
        } else if (id == R.id.menu_sort_by_time_asc) {
            // sortPage takes (sortBy, sortOrder) with 1 = time and 0 = ascending, so oldest first
            // is (1, 0) and Z to A is (0, 1).
            sortPage(1, 0);
        } else if (id == R.id.menu_sort_by_time_desc) {
            sortPage(1, 1);
        } else if (id == R.id.menu_sort_by_title_az) {
            sortPage(0, 0);
        } else if (id == R.id.menu_sort_by_title_za) {
            sortPage(0, 1);
        } else if (id == R.id.action_select_all) {
            // toggleSelectAll returns the page's new selected count, which becomes the toolbar
            // title; 0 returns the toolbar to normal mode.
            updateToolbarForSelection(currentPage == 0 ? videoList.toggleSelectAll() : photoList.toggleSelectAll());
        } else if (id == R.id.action_delete_all) {
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.delete)
                    .setMessage(R.string.confirm_delete_selected)
                    .setPositiveButton(R.string.delete, (dialog, which) -> {
                        // currentPage is read when Delete is pressed, and the deletion goes to
                        // that page.
                        if (currentPage == 0) {
                            videoList.deleteSelected();
                        } else {
                            photoList.deleteSelected();
                        }
                        // Nothing remains selected after deletion, so the toolbar returns to
                        // normal mode.
                        updateToolbarForSelection(0);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * sortBy: 1 = time, 0 = title; sortOrder: 0 = ascending, 1 = descending. The page sorts and
     * saves the choice.
     */
    private void sortPage(int sortBy, int sortOrder) {
        // The sort settings are static fields on Video and ImageInfo, read by the page while it
        // sorts, so they are set before the page's sort call.
        if (currentPage == 0) {
            Video.sortBy = sortBy;
            Video.sortOrder = sortOrder;
            videoList.sortVideos();
        } else {
            ImageInfo.sortBy = sortBy;
            ImageInfo.sortOrder = sortOrder;
            photoList.sortAndRefresh();
        }
    }

    /**
     * Leaves the selection mode of the page shown; false when nothing was selected.
     */
    public boolean clearSelection() {
        // Each page returns whether it had a selection. The toolbar is reset only then, so calling
        // this with nothing selected changes nothing and returns false.
        boolean cleared = currentPage == 0 ? videoList.clearSelection() : photoList.clearSelection();
        if (cleared) {
            updateToolbarForSelection(0);
        }
        return cleared;
    }

    @Override
    public void onDestroyView() {
        // Both receivers were registered on the activity during setupViews. Removing them here
        // stops broadcasts from reaching recentDraftsList or the pages once the view is gone.
        requireActivity().unregisterReceiver(reloadReceiver);
        requireActivity().unregisterReceiver(recentDraftsReceiver);
        super.onDestroyView();
    }

    public void clearSearchFocus() {
        searchText.clearFocus();
    }

    /**
     * A count above 0 shows the selection count as the title; 0 restores the normal title.
     */
    public void updateToolbarForSelection(int selectedCount) {
        // The two groups are shown exclusively. A count of 3 shows the select group, the title "3"
        // and the close icon, while 0 shows the normal group, the app name and no icon.
        Menu menu = toolbar.getMenu();
        menu.setGroupVisible(R.id.group_select, selectedCount > 0);
        menu.setGroupVisible(R.id.group_normal, selectedCount == 0);
        if (selectedCount > 0) {
            toolbar.setTitle(String.valueOf(selectedCount));
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        } else {
            toolbar.setTitle(R.string.app_name);
            toolbar.setNavigationIcon(null);
        }
    }
}
