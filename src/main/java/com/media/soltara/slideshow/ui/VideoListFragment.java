/*
 * Lists saved videos read from VideoDraftDatabase and lets the user play, share, open with another
 * app, rename, delete, inspect, select, filter and sort them. onViewCreated copies the stored sort
 * settings into Video's static fields, hands videoList to a new adapter, and starts
 * LoadVideosTask. That task reads and sorts on a pool thread and fills the list on the main
 * thread. The adapter reports taps through OnItemActionListener. showItemMenu records
 * selectedPosition, which the rename dialog reads after it closes. When the parent is a
 * HomeFragment, it has its search focus cleared and is told the selection count for its toolbar.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.FileUriHelper;
import app.media.MediaUtils;
import app.media.SettingsStore;
import app.media.Video;
import app.media.VideoDraftDatabase;
import app.media.VideoListAdapter;

import com.media.bstech.slideshow.exoplayer.ExoPlayerActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoListFragment extends Fragment
  implements VideoListAdapter.OnItemActionListener
{
  private RecyclerView recyclerView;
  /**
   * Created in onViewCreated and passed to the adapter's constructor; LoadVideosTask refills it in
   * place.
   */
  private List<Video> videoList;
  private VideoListAdapter adapter;
  private TextView emptyView;
  private ProgressBar progressBar;
  /**
   * Written by showItemMenu. renameVideo reads it instead of taking a position, so it must still
   * point at the row whose menu was opened.
   */
  private int selectedPosition;

  /**
   * Lint is silenced because this inner class holds a reference to the enclosing fragment.
   */
  @SuppressLint("StaticFieldLeak")
  private class LoadVideosTask
    extends AsyncTask<Void, Void, List<Video>>
  {
    // Taken while the page is attached; the pool thread may run after it has left.
    private final Context context = VideoListFragment.this.requireContext();

    @Override
    protected List<Video> doInBackground(Void... params)
    {
      // Runs on a pool thread. It only reads and sorts; videoList and the adapter change in
      // onPostExecute, on the main thread.
      List<Video> list = VideoDraftDatabase.getInstance(this.context).getVideos();
      // Sorted with Video's natural ordering before the list reaches the main thread.
      Collections.sort(list);
      return list;
    }

    @Override
    protected void onPostExecute(List<Video> list)
    {
      // Cleared and refilled rather than replaced, so the same list object given to the adapter's
      // constructor stays in use.
      VideoListFragment.this.videoList.clear();
      VideoListFragment.this.videoList.addAll( list);
      VideoListFragment.this.adapter.setVideos( list);
      VideoListFragment.this.progressBar.setVisibility(View.GONE);
      // An empty result shows the empty view and skips the refresh; otherwise the adapter is told
      // the whole data set changed.
      if (VideoListFragment.this.videoList.isEmpty())
        VideoListFragment.this.emptyView.setVisibility(View.VISIBLE);
      else
        VideoListFragment.this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Selection changes are handled in onItemSelectionToggled instead, so this callback does
   * nothing.
   */
  @Override
  public void onSelectionChanged(boolean hasSelection) {}

  private void shareVideo(int position)
  {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setType("video/mp4");
    // The file path is wrapped into a Uri by FileUriHelper. The read-grant flag on the next line
    // lets the receiving app open that Uri.
    shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(getContext(), new File(this.videoList.get(position).path)));
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The chooser makes the user pick a target app each time instead of reusing a default.
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
  }

  private void openWith(int position)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Same Uri and read grant as sharing, but it opens a viewer for the video instead of sending
    // it.
    intent.setDataAndType(FileUriHelper.getUriForFile(getContext(), new File(this.videoList.get(position).path)), "video/mp4");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(intent);
  }

  private void showDetails(int position)
  {
    Video video = this.videoList.get(position);
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    // Builds, for example, "Title: x", a blank line, "Path:" with the path on the next line, a
    // blank line, then "Duration: " and the formatted duration.
    builder.setTitle(R.string.detail)
      .setMessage(getString(R.string.title) + ": " + video.title + "\n\n" + getString(R.string.path) + ":\n" + video.path + "\n\n" + getString(R.string.duration) + ": " + MediaUtils.formatDuration(video.duration))
      .setPositiveButton(android.R.string.ok, null);
    builder.show();
  }

  // Rejects input containing anything other than letters, digits, '_', '-' and spaces
  private InputFilter filenameFilter = (source, start, end, dest, dstart, dend) -> {
    for (int i = start; i < end; i++) {
      if (!Character.isLetterOrDigit(source.charAt(i)) && 
        !Character.toString(source.charAt(i)).equals("_") && 
        !Character.toString(source.charAt(i)).equals("-") && 
        !Character.toString(source.charAt(i)).equals(" ")) {
        return "";
      }
    }
    return null;
  };

  private void showRenameDialog(int position) {
    Video video = this.videoList.get(position);
    View layout = View.inflate(requireContext(), R.layout.dialog_edit, null);
    EditText editText = layout.findViewById(R.id.edit_text);
    editText.setText(video.title);
    editText.setSelection(video.title.length());
    // selectAll overrides the cursor placed by setSelection, so the whole current title starts out
    // selected.
    editText.selectAll();
    // setFilters replaces any filters already on the field with this single one.
    editText.setFilters(new InputFilter[]{this.filenameFilter});
    Dialog dialog = new AlertDialog.Builder(requireActivity())
      .setTitle(R.string.rename)
      .setView(layout)
      .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> 
      {
        // Trimmed first, so a name made only of spaces counts as empty and is rejected with a
        // toast.
        String newTitle = editText.getText().toString().trim();
        if (TextUtils.isEmpty(newTitle)) {
          Toast.makeText(VideoListFragment.this.getActivity(), R.string.msg_title_empty, Toast.LENGTH_SHORT).show();
        } else {
          VideoListFragment.this.renameVideo(newTitle);
        }
      })
      .setNegativeButton(android.R.string.cancel, null)
      .create();
    // The window can be null here, so it is checked before asking for the keyboard to show when
    // the dialog opens.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    dialog.show();
  }

  private void confirmDelete(int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(R.string.delete)
      .setMessage(R.string.msg_delete_video)
      .setPositiveButton(R.string.delete, (dialog, which) -> 
      {
        // The video is looked up when the button is pressed, using the position captured when the
        // dialog was built.
        Video video = VideoListFragment.this.videoList.get(position);
        File file = new File(video.path);
        // If the file is already missing, only the database record and the row are removed. If it
        // exists but cannot be deleted, nothing is removed and a failure toast appears.
        if (file.exists()) {
          if (file.delete()) {
            VideoDraftDatabase.getInstance(VideoListFragment.this.requireActivity()).deleteVideo(VideoListFragment.this.requireContext(), video);
            VideoListFragment.this.adapter.removeAt(position);
            VideoListFragment.this.adapter.notifyItemRemoved(position);
            Toast.makeText(VideoListFragment.this.requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(VideoListFragment.this.requireContext(), R.string.msg_delete_failed, Toast.LENGTH_SHORT).show();
          }
        } else {
          VideoDraftDatabase.getInstance(VideoListFragment.this.requireActivity()).deleteVideo(VideoListFragment.this.requireContext(), video);
          VideoListFragment.this.adapter.removeAt(position);
          VideoListFragment.this.adapter.notifyItemRemoved(position);
          Toast.makeText(VideoListFragment.this.requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
        }
        // The empty view is shown once the last row is gone.
        if (VideoListFragment.this.videoList.isEmpty()) {
          VideoListFragment.this.emptyView.setVisibility(View.VISIBLE);
        }
      })
      .setNegativeButton(android.R.string.cancel, null);
    builder.show();
  }

  private void renameVideo(String title)
  {
    Video video = this.videoList.get(this.selectedPosition);
    String oldPath = video.path;
    // The new path keeps the old directory and forces the ".mp4" extension. For example,
    // "/m/Movies/old.mp4" renamed to "trip" becomes "/m/Movies/trip.mp4".
    String newPath = oldPath.substring(0, oldPath.lastIndexOf(File.separator)) + File.separator + title + ".mp4";
    for (Video item : this.videoList) {
      // Compared without case against every listed path, including the video's own. A title that
      // differs from the current one only in case therefore matches itself and is refused.
      if (newPath.equalsIgnoreCase(item.path)) {
        Toast.makeText(getActivity(), R.string.msg_title_exist, Toast.LENGTH_SHORT).show();
        return;
      }
    }
    File oldFile = new File(oldPath);
    File newFile = new File(newPath);
    if (oldFile.renameTo(newFile)) {
      // The old path is passed to the database together with the already updated video object.
      String previousPath = video.path;
      video.title = title;
      video.path = newPath;
      VideoDraftDatabase.getInstance(requireActivity()).updateVideo(requireContext(), video, previousPath);
      Toast.makeText(getActivity(), R.string.msg_rename_success, Toast.LENGTH_SHORT).show();
      this.videoList.set(this.selectedPosition, video);
      // Re-sorted because the new title can move the video; the whole list is then refreshed,
      // since its position may have changed.
      Collections.sort(this.videoList);
      this.adapter.notifyDataSetChanged();
    } else {
      Toast.makeText(getActivity(), R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_list, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Stored sort settings go into Video's static fields before loading starts; sortVideos writes
    // them back.
    Video.sortOrder = SettingsStore.getSortOrder(requireContext());
    Video.sortBy = SettingsStore.getSortBy(requireContext());
    this.progressBar = view.findViewById(R.id.progress_bar);
    this.emptyView = view.findViewById(R.id.text_no_item);
    this.videoList = new ArrayList<>();
    this.adapter = new VideoListAdapter(requireContext(), this.videoList, this);
    this.recyclerView = view.findViewById(R.id.recycler_view);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    this.recyclerView.setAdapter(this.adapter);
    // Any scroll clears the parent's search focus, which can hide the search field's keyboard.
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        Fragment parent = VideoListFragment.this.getParentFragment();
        if (parent instanceof HomeFragment) {
          ((HomeFragment) parent).clearSearchFocus();
        }
      }
    });
    // Runs on the thread pool, so the load does not wait behind other AsyncTasks on the default
    // serial executor.
    new VideoListFragment.LoadVideosTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void searchAndScrollToTop(String query)
  {
    // Scrolls to the top before filtering, so the first match shows instead of the old scroll
    // offset.
    this.recyclerView.scrollToPosition(0);
    this.adapter.filter(query);
  }

  /**
   * Returns true only when a selection existed and was cleared; with nothing selected it changes
   * nothing.
   */
  boolean clearSelection()
  {
    if (this.adapter.getSelectedCount() > 0)
    {
      this.adapter.clearSelection();
      this.adapter.notifyDataSetChanged();
      return true;
    }
    return false;
  }

  /**
   * Sorts with the current static sort fields and then saves those fields, so the next
   * onViewCreated restores the same order.
   */
  public void sortVideos() {
    Collections.sort(this.videoList);
    this.adapter.notifyDataSetChanged();
    SettingsStore.setSortOrder(requireContext(), Video.sortOrder);
    SettingsStore.setSortBy(requireContext(), Video.sortBy);
  }

  public void deleteSelected() {
    List<Video> selectedVideos = this.adapter.getSelectedVideos();
    if (selectedVideos.isEmpty()) {
      return;
    }
    // For each selected video, the database record is deleted, the file is removed if present, and
    // the adapter drops the video. One refresh follows after the loop.
    for (Video video : selectedVideos) {
      VideoDraftDatabase.getInstance(requireActivity()).deleteVideo(requireContext(), video);
      File file = new File(video.path);
      if (file.exists())
        file.delete();

      this.adapter.removeVideo(video);
    }
    Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
    this.adapter.clearSelection();
    this.adapter.notifyDataSetChanged();
    if (this.videoList.isEmpty()) {
      this.emptyView.setVisibility(View.VISIBLE);
    }
  }

  public void filterVideos(String query)
  {
    this.adapter.filter(query);
  }

  public int toggleSelectAll()
  {
    // True unless every video is already selected. For example, with 5 videos and 3 selected, all
    // 5 become selected and 5 is returned. With 5 of 5 selected, the selection is cleared and 0 is
    // returned. An empty list gives 0 == 0, so it clears and returns 0.
    boolean isSelectedAll = (this.adapter.getSelectedCount() != this.videoList.size());
    for (Video video : this.videoList) {
      // Sets the flag on each Video object as well as on the adapter's own selection state just
      // below.
      video.selected = isSelectedAll;
    }
    this.adapter.notifyDataSetChanged();
    if (isSelectedAll) {
      this.adapter.selectAll();
      return this.videoList.size();
    }
    this.adapter.clearSelection();
    return 0;
  }

  @Override
  public void playVideo(int position)
  {
    // Search focus is cleared before leaving for the player.
    Fragment parent = getParentFragment();
    if (parent instanceof HomeFragment) {
      ((HomeFragment) parent).clearSearchFocus();
    }

    Video video = this.videoList.get(position);
    Intent intent = new Intent(requireActivity(), ExoPlayerActivity.class);
    intent.putExtra("video_path", video.path);
    intent.putExtra("video_title", video.title);
    startActivity(intent);
  }

  @Override
  public void showItemMenu(View view, int position)
  {
    // Stored so the rename dialog, which ends after this listener returns, still knows the target
    // row.
    this.selectedPosition = position;
    PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
    popupMenu.inflate(R.menu.menu_action);
    popupMenu.setOnMenuItemClickListener(item -> {
        switch (item.getItemId())
        {
            case R.id.action_open_with:
                openWith(selectedPosition);
                break;
            case R.id.action_share:
                shareVideo(selectedPosition);
                break;
            case R.id.action_rename:
                showRenameDialog(selectedPosition);
                break;
            case R.id.action_delete:
                confirmDelete(selectedPosition);
                break;
            case R.id.action_detail:
                showDetails(selectedPosition);
                break;
        }
      // Each chosen action has already run when false is returned.
      return false;
    });
    popupMenu.show();
  }


  @Override
  public void onItemSelectionToggled(int position) {
    Fragment parent = getParentFragment();
    if (parent instanceof HomeFragment) {
      HomeFragment homeFragment = (HomeFragment) parent;
      homeFragment.clearSearchFocus();
      // The parent's toolbar gets the adapter's current selected count after each toggle.
      homeFragment.updateToolbarForSelection(adapter.getSelectedCount());
    }
  }
}
