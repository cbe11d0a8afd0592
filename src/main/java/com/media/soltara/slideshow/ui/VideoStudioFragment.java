/*
 * Lists the saved videos from VideoDraftDatabase with search, sorting, multi-select deletion and
 * per-item rename, details, share, open-with and delete actions. setupViews builds the adapter
 * around the videos list, then a background LoadVideosTask reads and sorts the entries and refills
 * that list on the main thread. Sorting is driven by the static Video.sortBy and Video.sortOrder,
 * restored from SettingsStore at setup and written back after each menu-driven sort. The single
 * options sheet acts on selectedPosition, which onOptionsClick stores before showing it, and
 * updateActionBar switches the toolbar between its normal and selection looks.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.AdBannerHelper;
import com.media.bstech.slideshow.exoplayer.ExoPlayerActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.FileUriHelper;
import app.media.MediaUtils;
import androidx.core.view.MenuItemCompat;
import app.media.SettingsStore;
import app.media.Video;
import app.media.VideoAdapter;
import app.media.VideoDraftDatabase;

public class VideoStudioFragment extends BackAwareFragment implements VideoAdapter.OnVideoActionListener {
    /**
     * Used by the rename dialog to accept only letters, digits, underscore, hyphen and space in a
     * new title.
     */
    private InputFilter fileNameFilter;

    private VideoAdapter adapter;
    /**
     * The one list the adapter is constructed with; reloads clear and refill it rather than
     * replacing it.
     */
    private List<Video> videos;
    /**
     * Row index of the last options click; every options sheet action reads it when the action
     * fires, not when the sheet opened.
     */
    private int selectedPosition;


    private ProgressBar progressBar;
    private TextView emptyView;
    private SearchView searchView;

    private Toolbar toolbar;

    private Menu menu;

    private RecyclerView recyclerView;

    private FileDetailBottomSheet videoOptionsDialog;

    /**
     * The filter checks each inserted character; one disallowed character rejects the whole
     * inserted chunk, so pasting "a.b" inserts nothing, while typing "my clip_2" passes.
     */
    public VideoStudioFragment() {
        fileNameFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-") && !Character.toString(source.charAt(i)).equals(" ")) {
                    // Returning an empty string replaces the inserted range with nothing, while
                    // returning null keeps the input as typed.
                    return "";
                }
            }

            return null;
        };
    }

    /**
     * The context is captured from requireContext() when the task is constructed, so the task must
     * be created while the fragment is attached, as setupViews and renameVideo do.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, List<Video>> {
        // Taken while the screen is attached; the pool thread may run after it has left.
        private final Context context = requireContext();

        /**
         * Runs on the thread pool and sorts with Collections.sort, so the order follows whatever
         * Video.sortBy and Video.sortOrder hold at that moment; setupViews sets them before
         * starting the task.
         */
        @Override
        protected List<Video> doInBackground(Void... voids) {
            List<Video> loadedVideos =
                    VideoDraftDatabase
                            .getInstance(context)
                            .getVideos();

            Collections.sort(loadedVideos);
            return loadedVideos;
        }

        @Override
        protected void onPostExecute(List<Video> loadedVideos) {
            // Back on the main thread, the same list the adapter was built with in setupViews is
            // refilled; clear and addAll replace contents in place so the adapter keeps its
            // reference.
            videos.clear();
            videos.addAll(loadedVideos);
            // The adapter also gets the loaded list itself.
            adapter.setVideos(loadedVideos);
            // The progress bar is hidden whether or not anything loaded; an empty result shows the
            // empty view instead of refreshing the adapter.
            progressBar.setVisibility(View.GONE);
            if (videos.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                adapter.refresh();
            }
        }
    }


    private void initOptionsDialog() {
        // One sheet is built per setupViews call and reused for every row; its callbacks forward
        // selectedPosition to the matching action method.
        videoOptionsDialog = new FileDetailBottomSheet(getContext(), new FileDetailBottomSheet.FileActionListener() {
            @Override
            public void onRename() {
                showRenameDialog(selectedPosition);
            }

            @Override
            public void onDetail() {
                showDetails(selectedPosition);
            }

            @Override
            public void onShare() {
                shareVideo(selectedPosition);
            }

            @Override
            public void onOpenWith() {
                playWithExternalApp(selectedPosition);
            }

            @Override
            public void onDelete() {
                showDeleteDialog(selectedPosition);
            }
        });
    }

    /**
     * Attaches an empty argument bundle; no arguments are read back in this class.
     */
    public static VideoStudioFragment newInstance() {
        Bundle args = new Bundle();
        VideoStudioFragment fragment = new VideoStudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadAdBanner() {
        // Looks the container up through getView() rather than the view passed to setupViews, so
        // it relies on the fragment's view already being set.
        FrameLayout container = getView().findViewById(R.id.layout_ad_banner);
        AdBannerHelper.create(requireActivity(), container)
                .setAdUnitId(getString(R.string.ad_banner_id))
                .load();
    }

    @Override
    protected void setupViews(View view) {
        initOptionsDialog();
        // Restores the saved sort settings before the first load, because LoadVideosTask sorts
        // with these static fields.
        Video.sortBy = SettingsStore.getSortBy(requireContext());
        Video.sortOrder = SettingsStore.getSortOrder(requireContext());
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.text_no_item);
        videos = new ArrayList<>();
        // The adapter must exist before initToolbar runs, since updateActionBar and the back
        // handling read adapter.isSelectionMode().
        adapter = new VideoAdapter(requireContext(), videos, this);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // searchView is only assigned later in initToolbar, so the scroll listener checks
                // for null before clearing focus.
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });
        LoadVideosTask loadVideosTask = new LoadVideosTask();
        loadVideosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // initToolbar is called after the load task starts; the task posts its result back to the
        // main thread only after setupViews has finished.
        initToolbar(view);
        loadAdBanner();
    }

    private void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        toolbar.inflateMenu(R.menu.menu_studio);
        // menu must be stored before updateActionBar(0), which toggles its groups.
        menu = toolbar.getMenu();
        menu.findItem(R.id.menu_sort_by_time_asc).setChecked(true);
        updateActionBar(0);
        toolbar.setOnMenuItemClickListener(item -> {
            // action_search and action_sort return early without sorting; every other item,
            // including select-all, delete-all and unknown ids, falls through to sortVideos. The
            // delete-all confirmation is asynchronous, so that sort runs before any deletion.
            switch (item.getItemId()){
                case R.id.action_search:
                    return true;
                case R.id.action_sort:
                    return false;
                // sortBy: 1 = time, 0 = title; sortOrder: 0 = ascending, 1 = descending
                case R.id.menu_sort_by_time_asc:
                    Video.sortBy = 1;
                    Video.sortOrder = 0;
                    break;
                case R.id.menu_sort_by_time_desc:
                    Video.sortBy = 1;
                    Video.sortOrder = 1;
                    break;
                case R.id.menu_sort_by_title_az:
                    Video.sortBy = 0;
                    Video.sortOrder = 0;
                    break;
                case R.id.menu_sort_by_title_za:
                    Video.sortBy = 0;
                    Video.sortOrder = 1;
                    break;
                case R.id.action_select_all:
                    toggleSelectAll();
                    break;
                case R.id.action_delete_all:
                    confirmDeleteAll();
                    break;
                default:
                    break;
            }
            // Sorting here reorders videos in place and persists the chosen fields; for example,
            // picking "title Z-A" sets sortBy 0 and sortOrder 1, sorts, then saves both.
            sortVideos();
            return false;
        });
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        ImageView icon = searchView.findViewById(androidx.appcompat.R.id.search_button); // Tìm icon
        icon.setImageResource(R.drawable.ic_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onSearchText(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onSearchText(newText);
                return true;
            }
        });
        // Hides the sort item while the search field is expanded; the close listener and
        // handleBackPress both show it again.
        searchView.setOnSearchClickListener(v -> {
            menu.findItem(R.id.action_sort).setVisible(false);
        });

        searchView.setOnCloseListener(() -> {
            toolbar.getMenu().findItem(R.id.action_sort).setVisible(true);
            return false;
        });
    }

    /**
     * Returns true only when it actually cleared a selection, leaving selection mode itself
     * unchanged.
     */
    boolean clearSelectionIfActive() {
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.refresh();
            return true;
        }
        return false;
    }

    @Override
    protected void handleBackPress() {
        // Back is handled in layers: first it leaves selection mode, then it collapses an open
        // search and restores the full list, and only then does it defer to the base class.
        if (adapter.isSelectionMode()) {
            adapter.clearSelection();
            adapter.setSelectionMode(false);
            adapter.refresh();
            updateActionBar(0);
        } else if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            menu.findItem(R.id.action_sort).setVisible(true);
            applyFilter("");
        } else {
            super.handleBackPress();
        }
    }

    public void applyFilter(String text) {
        adapter.filter(text);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // Uses the adapter's own selected count rather than the passed value when updating the
        // title.
        searchView.clearFocus();
        updateActionBar(adapter.getSelectedCount());
    }

    @Override
    public void onOptionsClick(View view, int position) {
        // Stored before the sheet is shown so its callbacks act on this row.
        selectedPosition = position;
        if (videoOptionsDialog != null) videoOptionsDialog.show();
    }

    @Override
    public void playVideoInApp(int position) {
        Fragment parent = getParentFragment();
        if (parent instanceof HomeFragment) {
            ((HomeFragment) parent).clearSearchFocus();
        }

        // position indexes videos: the adapter maps a shown row, filtered or not, to its video
        // there.
        Video video = videos.get(position);
        Intent intent = new Intent(requireActivity(), ExoPlayerActivity.class);
        // The player receives the file path and title under the keys "video_path" and
        // "video_title".
        intent.putExtra("video_path", video.path);
        intent.putExtra("video_title", video.title);
        startActivity(intent);
    }

    /**
     * Renames the file on disk first and touches the database only if renameTo succeeds. The new
     * path keeps the original folder and appends ".mp4", so "/dir/old.mp4" renamed to "trip"
     * becomes "/dir/trip.mp4".
     */
    private void renameVideo(String newTitle) {
        Video video = videos.get(selectedPosition);
        String originalPath = video.path;

        // Tạo đường dẫn mới
        String newPath = originalPath.substring(0, originalPath.lastIndexOf(File.separator)) + File.separator + newTitle + ".mp4";

        File originalFile = new File(originalPath);
        File newFile = new File(newPath);

        // Kiểm tra xem tên mới có bị trùng không
        if (newFile.exists()) {
            Toast.makeText(getActivity(), R.string.msg_title_exist, Toast.LENGTH_SHORT).show();  // Thông báo file đã tồn tại
            return; // Dừng lại nếu trùng tên
        }

        // Thực hiện đổi tên file
        if (originalFile.renameTo(newFile)) {

            // The old path is kept so the database can find the entry it is updating after the
            // Video object already holds the new path.
            String oldPath = video.path;
            video.title = newTitle;
            video.path = newPath;
            VideoDraftDatabase.getInstance(requireActivity()).updateVideo(requireContext(), video, oldPath);

            // Thông báo đổi tên thành công
            Toast.makeText(getActivity(), R.string.msg_rename_success, Toast.LENGTH_SHORT).show();

            // Cập nhật adapter để hiển thị đúng trạng thái
            if (adapter.isSelectionMode()) {
                adapter.clearSelection();
                adapter.setSelectionMode(false);
                adapter.refresh();
            }else{
                adapter.refresh();
            }

            // The query is cleared so the reloaded list is shown unfiltered.
            if (searchView != null) {
                searchView.clearFocus();
                searchView.setQuery("", false);
            }
            // A fresh task reloads and re-sorts from the database so the renamed title lands in
            // its sorted place.
            LoadVideosTask loadVideosTask = new LoadVideosTask();
            loadVideosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Toast.makeText(getActivity(), R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showRenameDialog(int position) {
        Video video = videos.get(position);
        final View view = View.inflate(requireContext(), R.layout.dialog_edit, null);
        final EditText editText = view.findViewById(R.id.edit_text);
        editText.setText(video.title);
        // selectAll on the next line replaces this caret placement, leaving the whole title
        // selected.
        editText.setSelection(video.title.length());
        editText.selectAll();
        // The filter is set after setText, so only later edits are checked, not the preset title.
        editText.setFilters(new InputFilter[]{fileNameFilter});
        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.rename)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    String newTitle = editText.getText().toString().trim();
                    // An empty or whitespace-only title shows a message; the dialog still closes
                    // and nothing is renamed.
                    if (TextUtils.isEmpty(newTitle)) {
                        Toast.makeText(getActivity(), R.string.msg_title_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        renameVideo(newTitle);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (dialog.getWindow() != null) {
            // Asks for the soft keyboard to be shown as the dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    private void shareVideo(int position) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("video/mp4");
        Uri videoUrl = FileUriHelper.getUriForFile(getContext(), new File(videos.get(position).path));
        share.putExtra(Intent.EXTRA_STREAM, videoUrl);
        // The read grant lets the app chosen from the chooser open the Uri for the file.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    private void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.delete)
                .setMessage(R.string.msg_delete_video)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    Video video = videos.get(position); // Lấy thông tin video từ danh sách
                    File fileToDelete = new File(video.path); // Lấy file video
                    // A file already missing from disk is still removed from the database and
                    // list; only a failed delete of an existing file leaves the entry in place.
                    if (fileToDelete.exists()) {
                        boolean deleted = fileToDelete.delete();
                        if (deleted) {
                            // Xóa dữ liệu liên quan trong Database
                            VideoDraftDatabase.getInstance(requireActivity()).deleteVideo(requireContext(), video);

                            // Cập nhật danh sách
                            adapter.removeItemAt(position);
                            adapter.notifyItemsChanged(position);
                            Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(requireContext(), R.string.msg_delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Trường hợp file không còn tồn tại: chỉ xóa khỏi Database
                        VideoDraftDatabase.getInstance(requireActivity()).deleteVideo(requireContext(), video);

                        adapter.removeItemAt(position);
                        adapter.notifyItemsChanged(position);
                        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
                    }
                    // Any active selection is dropped after a single delete so selection state is
                    // reset.
                    if (adapter.isSelectionMode()) {
                        adapter.clearSelection();
                        adapter.setSelectionMode(false);
                        adapter.refresh();
                    }

                    if (videos.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void showDetails(int position) {
        Video video = videos.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // Title, path and formatted duration are joined with blank lines between them into one
        // message.
        String details = getString(R.string.title) + ": " + video.title + "\n\n" +
                getString(R.string.path) + ":\n" + video.path + "\n\n" +
                getString(R.string.duration) + ": " + MediaUtils.formatDuration(video.duration);
        builder.setTitle(R.string.detail)
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    private void confirmDeleteAll() {
        int count = adapter.getSelectedCount();
        // With nothing selected only a message is shown and no confirmation opens.
        if (count == 0) {
            Toast.makeText(requireContext(), getString(R.string.msg_choose_a_file), Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.confirm_delete_videos)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // After deletion the toolbar is reset to its normal look with a count of zero.
                    deleteSelectedVideos();
                    updateActionBar(0);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void playWithExternalApp(int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the file directly with ACTION_VIEW and no chooser, granting read access to the
        // Uri.
        intent.setDataAndType(FileUriHelper.getUriForFile(getContext(), new File(videos.get(position).path)), "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }


    public int toggleSelectAll() {
        // Selects all unless every item is already selected. With 5 videos and 2 selected it
        // selects all, titles the toolbar "5" and returns 5; with all 5 selected it clears and
        // returns 0.
        boolean shouldSelectAll = adapter.getSelectedCount() != videos.size();
        // Cập nhật trạng thái selected
        for (Video video : videos) {
            // Each Video's own flag is set before the adapter is refreshed and told to select or
            // clear.
            video.selected = shouldSelectAll;
        }
        adapter.refresh();
        if (shouldSelectAll) {
            toolbar.setTitle("" + videos.size());
            adapter.selectAll();
            return videos.size();
        } else {
            adapter.clearSelection();
            toolbar.setTitle("" + adapter.getSelectedCount());
            return 0;
        }
    }


    /**
     * Search text
     *
     * @param query text query
     */
    public void onSearchText(String query) {
        // Scrolls to the top first so the filtered results are shown from their first row.
        recyclerView.scrollToPosition(0);
        adapter.filter(query);

    }

    public void updateActionBar(int number) {
        // The number is only shown in selection mode; the normal look always titles the toolbar
        // with the studio string.
        if (adapter.isSelectionMode()) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black50));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            menu.setGroupVisible(R.id.group_select, true);
            menu.setGroupVisible(R.id.group_search, false);
            toolbar.setTitle(String.valueOf(number));
        } else {
            toolbar.setBackgroundColor(Color.WHITE);
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setNavigationIcon(R.drawable.ic_back_dark);
            menu.setGroupVisible(R.id.group_select, false);
            menu.setGroupVisible(R.id.group_search, true);
            toolbar.setTitle(R.string.studio);

        }
    }

    public void sortVideos() {
        // Sorts by the current static sort fields, then saves them so the next setupViews restores
        // the same order.
        Collections.sort(videos);
        adapter.refresh();
        SettingsStore.setSortBy(requireContext(), Video.sortBy);
        SettingsStore.setSortOrder(requireContext(), Video.sortOrder);
    }

    public void deleteSelectedVideos() {
        List<Video> selectedVideos = adapter.getSelectedVideos();
        // With no selection it returns before showing a message or resetting selection state.
        if (selectedVideos.isEmpty()) return;
        for (Video video : selectedVideos) {
            // Xóa dữ liệu liên quan trong DB
            VideoDraftDatabase.getInstance(requireActivity()).deleteVideo(requireContext(), video);

            // Xóa file
            File file = new File(video.path);
            if (file.exists()) file.delete();

            // Xóa khỏi adapter
            adapter.removeVideo(video);
        }

        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();

        // Reset trạng thái chọn
        adapter.clearSelection();
        adapter.setSelectionMode(false);
        adapter.refresh();

        if (videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates without attaching to the container; the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_video_studio, container, false);
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        // Shows the empty view when isEmpty is true and hides it otherwise.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

}
