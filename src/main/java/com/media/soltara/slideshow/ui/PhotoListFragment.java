/*
 * Lists saved photos from VideoDraftDatabase in a RecyclerView through PhotoAdapter. The list is
 * loaded off the main thread when the view is created and sorted by the static ImageInfo sort
 * settings, which are read from SettingsStore first. The fragment and the adapter share the photos
 * list: the fragment sorts it, replaces entries in it and refills it. Per-item popup actions
 * (share, open with, detail, rename, delete) use the position stored by showItemMenu. Bulk actions
 * such as select all, delete selected, search and re-sort are public or package methods, and
 * selection changes and scrolling are reported to a parent HomeFragment when there is one.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.FileUriHelper;
import app.media.ImageInfo;
import app.media.PhotoAdapter;
import app.media.SettingsStore;
import app.media.Video;
import app.media.VideoDraftDatabase;

public class PhotoListFragment extends Fragment implements PhotoAdapter.PhotoItemListener {
    private TextView emptyView;
    private PhotoAdapter adapter;
    /**
     * The same list object is handed to the PhotoAdapter constructor, so the fragment mutates it
     * in place (sort, set, clear/addAll) instead of replacing it.
     */
    private List<ImageInfo> photos;
    private RecyclerView recyclerView;
    /**
     * Written by showItemMenu and read later by the menu actions; renamePhoto reads it after the
     * dialog is confirmed, not at the moment the menu opens.
     */
    private int selectedPosition;
    private ProgressBar progressBar;

    /**
     * Rejects a whole inserted chunk if any character is not a letter, digit, underscore, hyphen
     * or space, so pasting "a/b" inserts nothing while "trip_2-a" passes.
     */
    private InputFilter fileNameFilter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))
                    && !Character.toString(source.charAt(i)).equals("_")
                    && !Character.toString(source.charAt(i)).equals("-")
                    && !Character.toString(source.charAt(i)).equals(" ")) {
                // Returning an empty string replaces the inserted text with nothing; returning
                // null keeps the input unchanged.
                return "";
            }
        }
        return null;
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the static sort settings of ImageInfo before anything sorts, so the load task and
        // sortAndRefresh both sort by the saved order.
        ImageInfo.sortBy = SettingsStore.getSortByImage(requireContext());
        ImageInfo.sortOrder = SettingsStore.loadSortDirection(requireContext());

        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.text_no_item);
        emptyView.setText(R.string.msg_no_photo);
        photos = new ArrayList<>();
        adapter = new PhotoAdapter(requireContext(), photos, this);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change removes focus from the parent's search field.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof HomeFragment) {
                    ((HomeFragment) parentFragment).clearSearchFocus();
                }
            }
        });
        // executeOnExecutor with the thread pool runs this load in parallel with other AsyncTasks
        // instead of queueing on the default serial executor.
        new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void shareImage(int index) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(getContext(), new File(photos.get(index).path)));
        // The read grant lets the app chosen from the chooser open the content URI for the file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    private void openWith(int index) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriHelper.getUriForFile(getContext(), new File(photos.get(index).path)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void showDetail(int index) {
        ImageInfo image = photos.get(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.detail).setMessage(getString(R.string.title) + ": " + image.title + "\n\n" +
                getString(R.string.path) + ":\n" + image.path).setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    private void showRenameDialog(int index) {
        ImageInfo image = photos.get(index);
        View dialogView = View.inflate(requireContext(), R.layout.dialog_edit, null);
        final EditText editText = dialogView.findViewById(R.id.edit_text);
        editText.setText(image.title);
        editText.setSelection(image.title.length());
        // selectAll runs after setSelection, so the whole current title ends up selected and
        // typing replaces it.
        editText.selectAll();
        editText.setFilters(new InputFilter[]{fileNameFilter});

        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.rename)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    // The name is trimmed, so a title of only spaces counts as empty and shows the
                    // toast instead of renaming; the dialog closes either way.
                    String name = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(getActivity(), R.string.msg_title_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        // renamePhoto works on selectedPosition, which equals the index passed
                        // here because showItemMenu passes that same field.
                        renamePhoto(name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (dialog.getWindow() != null) {
            // Asks for the keyboard to be shown as soon as the rename dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    private void confirmDelete(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.delete)
                .setMessage(R.string.msg_delete_photo)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    ImageInfo info = photos.get(index);
                    File file = new File(info.path);
                    // A file already missing from disk is still dropped from the database and the
                    // list and reported as deleted; only a failed delete of an existing file keeps
                    // the entry.
                    if (file.exists()) {
                        if (file.delete()) {
                            VideoDraftDatabase.getInstance(requireActivity()).deletePhoto(requireContext(), info);
                            adapter.onItemRemoved(index);
                            adapter.onItemRangeChanged(index);
                            Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(requireContext(), R.string.msg_delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        VideoDraftDatabase.getInstance(requireActivity()).deletePhoto(requireContext(), info);
                        adapter.onItemRemoved(index);
                        adapter.onItemRangeChanged(index);
                        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
                    }
                    // Checked after either branch so the empty message appears once the last photo
                    // is removed.
                    if (photos.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void renamePhoto(String name) {
        ImageInfo image = photos.get(selectedPosition);
        String oldPath = image.path;
        // Keeps the parent directory and the extension. For example, "/x/a.jpg" renamed to "b"
        // becomes "/x/b.jpg".
        String newPath = oldPath.substring(0, oldPath.lastIndexOf(File.separator)) + File.separator + name + oldPath.substring(oldPath.lastIndexOf("."));
        // The check is case-insensitive against every loaded photo, including the one being
        // renamed, so renaming to the current name or a case variant of it stops here.
        for (ImageInfo item : photos) {
            if (newPath.equalsIgnoreCase(item.path)) {
                Toast.makeText(getActivity(), R.string.msg_title_exist, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // The model and the database are only touched when the file rename succeeds; on failure
        // nothing changes but the toast.
        if (oldFile.renameTo(newFile)) {
            String oldValue = image.path;
            image.title = name;
            image.path = newPath;
            // The previous path is passed next to the updated image, because image.path already
            // holds the new path.
            VideoDraftDatabase.getInstance(requireActivity()).updatePhoto(requireContext(), image, oldValue);
            Toast.makeText(getActivity(), R.string.msg_rename_success, Toast.LENGTH_SHORT).show();
            photos.set(selectedPosition, image);
            // Sorting again is needed because a new title can move the item under the current sort
            // settings.
            Collections.sort(photos);
            adapter.refresh();
        } else {
            Toast.makeText(getActivity(), R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void applySearchQuery(String query) {
        // Jumps to the top before filtering so the first matches are in view.
        recyclerView.scrollToPosition(0);
        adapter.filter(query);
    }

    /**
     * Returns true only when there was a selection to clear, and false when nothing was selected.
     */
    boolean clearSelection() {
        if (adapter.getSelectedCount() > 0) {
            adapter.deselectAll();
            adapter.refresh();
            return true;
        }
        return false;
    }

    /**
     * Sorts with whatever ImageInfo.sortBy and sortOrder currently hold, then saves both so the
     * next onViewCreated restores the same order.
     */
    public void sortAndRefresh() {
        Collections.sort(photos);
        adapter.refresh();
        SettingsStore.setSortByImage(requireContext(), ImageInfo.sortBy);
        SettingsStore.saveSortDirection(requireContext(), ImageInfo.sortOrder);
    }

    public void deleteSelected() {
        List<ImageInfo> selected = adapter.getSelectedPhotos();
        if (selected.isEmpty()) return;
        // For each selected item the database record is removed first; the file deletion result is
        // not checked, and the item leaves the adapter either way.
        for (ImageInfo item : selected) {
            VideoDraftDatabase.getInstance(requireActivity()).deletePhoto(requireContext(), item);
            File file = new File(item.path);
            if (file.exists()) {
                file.delete();
            }
            adapter.removeItem(item);
        }
        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
        // Selection is cleared once after the loop rather than per item, then the list is redrawn
        // once.
        adapter.deselectAll();
        adapter.refresh();
        if (photos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void filterPhotos(String query) {
        adapter.filter(query);
    }

    public int toggleSelectAll() {
        // Selects everything unless every photo is already selected: with 3 of 5 selected it
        // selects all and returns 5, and with 5 of 5 it clears and returns 0.
        boolean isSelected = adapter.getSelectedCount() != photos.size();
        for (ImageInfo photo : photos) {
            // The selected flag is set on the shared photos too, so the item objects agree with
            // the adapter's selection.
            photo.selected = isSelected;
        }
        adapter.refresh();
        if (isSelected) {
            adapter.selectAll();
            return photos.size();
        } else {
            adapter.deselectAll();
            return 0;
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        // The count argument is not used; the toolbar is updated with the adapter's own selected
        // count.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomeFragment) {
            HomeFragment rootFragment = (HomeFragment) parentFragment;
            rootFragment.clearSearchFocus();
            rootFragment.updateToolbarForSelection(adapter.getSelectedCount());
        }
    }

    @Override
    public void showItemMenu(View view, int index) {
        // Stored in the field so the menu listener, which runs later, acts on the item whose menu
        // was opened.
        this.selectedPosition = index;
        PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
        popupMenu.inflate(R.menu.menu_action);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    confirmDelete(selectedPosition);
                    break;
                case R.id.action_detail:
                    showDetail(selectedPosition);
                    break;
                case R.id.action_open_with:
                    openWith(selectedPosition);
                    break;
                case R.id.action_rename:
                    showRenameDialog(selectedPosition);
                    break;
                case R.id.action_share:
                    shareImage(selectedPosition);
                    break;
            }
            // Returning false reports the click as unhandled; the chosen action has already run by
            // then.
            return false;
        });
        popupMenu.show();
    }

    @Override
    public void openPreview(View view, int index) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomeFragment) {
            ((HomeFragment) parentFragment).clearSearchFocus();
        }
        ImageInfo file = photos.get(index);
        // Shared-element transitions exist from Lollipop, so older versions start the preview
        // without the "profile" transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(requireActivity(), PreviewPhotoActivity.class);
            intent.putExtra("photo_path", file.path);
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), view, "profile").toBundle());
        } else {
            Intent intent = new Intent(requireActivity(), PreviewPhotoActivity.class);
            intent.putExtra("photo_path", file.path);
            startActivity(intent);
        }
    }

    /**
     * Inner non-static task: onPostExecute writes to the fragment's photos, adapter and views.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadPhotosTask extends AsyncTask<Void, Void, List<ImageInfo>> {
        // Taken while the page is attached; the pool thread may run after it has left.
        private final Context context = requireContext();

        @Override
        protected List<ImageInfo> doInBackground(Void... voids) {
            // Runs off the main thread and only reads; photos and the adapter items change in
            // onPostExecute, on the main thread.
            List<ImageInfo> items = VideoDraftDatabase.getInstance(context).getPhotos();
            // Sorting here uses the static ImageInfo settings loaded in onViewCreated before the
            // task started.
            Collections.sort(items);
            return items;
        }

        @Override
        protected void onPostExecute(List<ImageInfo> items) {
            // Clears and refills the shared list rather than assigning a new one, so the list the
            // adapter was built with stays current.
            photos.clear();
            photos.addAll(items);
            adapter.setItems(items);
            progressBar.setVisibility(View.GONE);
            // An empty result only shows the empty message; the list is redrawn only when there
            // are items.
            if (photos.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                adapter.refresh();
            }
        }
    }
}
