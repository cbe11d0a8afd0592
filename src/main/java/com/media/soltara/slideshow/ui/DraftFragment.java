/*
 * Shows the user's drafts in a two-page pager, both pages being DraftListFragment instances, under
 * a toolbar that switches between a normal look and a selection look. The toolbar's select-all and
 * delete actions, and the back key, are forwarded to whichever page is showing. Pages are found by
 * the tag FragmentPagerAdapter gives them. Turning to one page takes the other page out of
 * selection mode and resets the toolbar. onCreate also starts a background copy of a bundled
 * default music file and a default frame video into media folders.
 */
package com.media.soltara.slideshow.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bsoft.core.AdBannerHelper;
import com.google.android.material.tabs.TabLayout;
import com.media.soltara.slideshow.MyApplication;
import com.videoeffect.slideshow.videomaker.love.R;

import app.media.MediaUtils;

public class DraftFragment extends BackAwareFragment {
    private Menu toolbarMenu;
    private ViewPager viewPager;
    private Toolbar toolbar;

    @Override
    protected void handleBackPress() {
        // If the current page is a draft list and exitSelectionMode reports that it left selection
        // mode, the press is consumed and the toolbar is redrawn from the page's state with a
        // count of zero. Otherwise, including when the page is not yet created, the inherited back
        // handling runs.
        Fragment pageFragment = getCurrentPageFragment();
        if (pageFragment instanceof DraftListFragment) {
            DraftListFragment fragment = (DraftListFragment) pageFragment;
            if (fragment.exitSelectionMode()) {
                updateToolbarMode(0, fragment.isSelectionMode());
            } else {
                super.handleBackPress();
            }
        } else {
            super.handleBackPress();
        }
    }

    private void selectAllDrafts() {
        Fragment fragment = getCurrentPageFragment();
        if (fragment instanceof DraftListFragment) {
            ((DraftListFragment) fragment).toggleSelectAll();
        }
    }

    private Fragment getCurrentPageFragment() {
        return getPageFragment(viewPager.getCurrentItem());
    }

    private Fragment getPageFragment(int position) {
        // FragmentPagerAdapter tags each page it adds as "android:switcher:" plus the pager's view
        // id plus the position. This lookup returns null until the adapter has created that page,
        // so callers guard with instanceof, which is false for null.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    void refreshCompletedPage() {
        // Only reloads when the completed page exists; if the adapter has not built it yet,
        // nothing happens.
        Fragment fragment = getPageFragment(DraftPagerAdapter.PAGE_COMPLETED);
        if (fragment instanceof DraftListFragment) {
            ((DraftListFragment) fragment).reloadDrafts();
        }
    }

    private void deleteAllDrafts() {
        // Despite the method name, this asks the current page to confirm deleting its selected
        // drafts; no action is taken on other pages.
        Fragment fragment = getCurrentPageFragment();
        if (fragment instanceof DraftListFragment) {
            ((DraftListFragment) fragment).confirmDeleteSelected();
        }
    }

    public static DraftFragment newInstance() {
        Bundle args = new Bundle();
        DraftFragment fragment = new DraftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Position 0, titled drafting, builds a list with newInstance(false); position 1, titled
     * completed, builds one with true. PAGE_COUNT keeps the pager to these two positions.
     */
    private class DraftPagerAdapter extends FragmentPagerAdapter {
        static final int PAGE_DRAFTING = 0;
        static final int PAGE_COMPLETED = 1;
        static final int PAGE_COUNT = 2;

        DraftPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case PAGE_DRAFTING:
                    return getString(R.string.drafting);
                case PAGE_COMPLETED:
                    return getString(R.string.completed);
                default:
                    return null;
            }
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_DRAFTING:
                    return DraftListFragment.newInstance(false);
                case PAGE_COMPLETED:
                    return DraftListFragment.newInstance(true);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // copy sample assets; the context is taken here, as the task may run after a detach
        Context context = requireContext();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Copy default media asynchronously.
                MediaUtils.copyRawResource(context, R.raw.music_default, MediaUtils.getMusicDirPath(), "Default music.mp3");
                MediaUtils.copyRawResource(context, R.raw.video_frame_default, MediaUtils.getFrameDirPath(), "Default Video Frame.mp4");
                return null;
            }
        };

        // The thread-pool executor runs the copy alongside other tasks instead of queueing behind
        // them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_draft, container, false);
    }

    @Override
    protected void setupViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        // The close icon goes through handleBackPress, so tapping it first leaves selection mode,
        // exactly like the back key.
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        toolbar.inflateMenu(R.menu.menu_draft);
        toolbarMenu = toolbar.getMenu();
        // toolbarMenu must be set before this call, because updateToolbarMode toggles its select
        // group; the screen starts in normal mode.
        updateToolbarMode(0, false);
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    selectAllDrafts();
                    return true;
                case R.id.action_delete_all:
                    deleteAllDrafts();
                    return true;
            }
            // Returning false for unknown ids leaves them to any other handler.
            return false;
        });
        // ▼ CODE QUẢNG CÁO BẮT ĐẦU
        if (MyApplication.adsEnabled) {
            // The banner is loaded only when ads are enabled; otherwise the container keeps
            // whatever the layout gives it.
            FrameLayout adContainer = view.findViewById(R.id.layout_ad_banner);
            AdBannerHelper.with(requireActivity(), adContainer)
                    .setAdUnitId(getString(R.string.ad_banner_id))
                    .load();
        }
        // ▲ CODE QUẢNG CÁO KẾT THÚC
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With exactly two pages, the page not shown is the other index: selecting 0
                // checks page 1, and selecting 1 checks page 0.
                int nonCurrentPage = position == 0 ? 1 : 0;
                Fragment fragment = getPageFragment(nonCurrentPage);
                if (fragment instanceof DraftListFragment) {
                    DraftListFragment draftListFragment = (DraftListFragment) fragment;
                    // The toolbar is reset only when the page being left was actually in selection
                    // mode.
                    if (draftListFragment.exitSelectionMode()) {
                        updateToolbarMode(0, draftListFragment.isSelectionMode());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        // The child fragment manager is used so that getPageFragment, which searches
        // getChildFragmentManager, can find the pages.
        DraftPagerAdapter adapter = new DraftPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * When lockMode is true, the toolbar gets a translucent dark background, a white title showing
     * selectedCount, a white close icon and the select menu group. For example, (3, true) shows
     * the title "3". When it is false, selectedCount is ignored, and the toolbar gets a white
     * background, the my_drafts title, a dark back icon and a hidden select group. Relies on
     * toolbar and toolbarMenu from setupViews.
     */
    void updateToolbarMode(int selectedCount, boolean lockMode) {
        if (lockMode) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black50));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            toolbarMenu.setGroupVisible(R.id.group_select, true);
            toolbar.setTitle(String.valueOf(selectedCount));
        } else {
            toolbar.setBackgroundColor(Color.WHITE);
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setNavigationIcon(R.drawable.ic_back_dark);
            toolbarMenu.setGroupVisible(R.id.group_select, false);
            toolbar.setTitle(R.string.my_drafts);
        }
    }
}
