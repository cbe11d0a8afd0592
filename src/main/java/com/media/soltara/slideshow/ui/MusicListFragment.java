/*
 * Shows one kind of music list (the bundled default set, recent tracks, or the device's audio
 * files) in a RecyclerView, picked by the "music_type" argument and loaded on a background
 * AsyncTask. Row events from MusicAdapter come back here through its Listener interface and are
 * passed on to the MusicSelectFragment found in the activity's main_layout container. Remote
 * tracks are fetched with DownloadManager: startDownload records each download id in
 * pendingDownloads, and the broadcast receiver moves the finished file to its final name and
 * refreshes that row. The receiver is registered in onViewCreated and unregistered in
 * onDestroyView, and the adapter only exists after onViewCreated.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.Logger;
import app.media.MemoryUtils;
import app.media.MusicAdapter;
import app.media.MusicItem;
import app.media.MusicLister;
import app.media.MediaUtils;

/**
 * Registered as the adapter's listener in onViewCreated, so taps, play, range, download and use
 * events on rows arrive in the overridden methods below.
 */
public class MusicListFragment extends Fragment implements MusicAdapter.Listener {
    /**
     * Values for the "music_type" argument; doInBackground treats any value other than
     * TYPE_DEFAULT and TYPE_RECENT as TYPE_MY_MUSIC.
     */
    final static int TYPE_DEFAULT = 1;
    /**
     * Marks a file while it downloads, e.g. title "Happy Sky" is saved as "LMV_HappySky" and later
     * renamed to "HappySky" in the music folder.
     */
    private final static String FILE_PREFIX = "LMV_";
    final static int TYPE_MY_MUSIC = 0;
    final static int TYPE_RECENT = 2;
    final static String TAG = MusicListFragment.class.getSimpleName();
    private MusicAdapter adapter;
    private View emptyView;

    /**
     * The type is kept in the arguments bundle and read back in onViewCreated.
     */
    public static MusicListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("music_type", type);
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Before onViewCreated the adapter is null, so the text is dropped, not stored for later.
     */
    public void setSearchText(String text) {
        if (adapter != null) {
            adapter.setSearchText(text);
        }
    }

    private int musicType;
    private List<MusicItem> musicList;
    private ProgressBar progressBar;
    /**
     * Row last reported as playing; setPlaying, onPlayError and onPlayComplete all act on this
     * row.
     */
    private int playingIndex = 0;
    private boolean hasError = false;
    /**
     * Maps each DownloadManager id from startDownload to its track, so the receiver ignores
     * completions of downloads this page did not start.
     */
    private LongSparseArray<MusicItem> pendingDownloads = new LongSparseArray<>();
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which has no entry in pendingDownloads.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (pendingDownloads.get(downloadId) != null) {
                MusicItem m = pendingDownloads.get(downloadId);
                // Must match the name built in startDownload, or the source file will not be
                // found.
                String filename = FILE_PREFIX + m.title.replace(" ", "");
                String downloadPath = MediaUtils.getMusicDirPath() + File.separator + filename;
                m.outputPath = MediaUtils.getMusicDirPath() + File.separator + filename.replace(FILE_PREFIX, "");
                Logger.log(TAG, "onDownloadComplete " + filename + "renameTitle: " + filename + " downloadPath: " + filename + " renamePath: " + m.outputPath);

                // Move the finished download to its final name without the prefix
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    File sourceFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
                    File targetFile = new File(m.outputPath);
                    // Any older file with the final name is removed before the move.
                    if (targetFile.exists()) targetFile.delete();
                    sourceFile.renameTo(targetFile);
                } else {
                    File sourceFile = new File(downloadPath);
                    File targetFile = new File(m.outputPath);
                    if (targetFile.exists()) targetFile.delete();
                    sourceFile.renameTo(targetFile);
                }
                Logger.log(TAG, new File(m.outputPath).exists() + "");
                // Duration and path now come from the moved local file, and the track stops being
                // marked remote or downloading.
                m.duration = MediaUtils.getVideoDuration(m.outputPath);
                m.isRemote = false;
                m.downloading = false;
                m.path = m.outputPath;

                // Rows are matched by id, not position; if no row has this id the list and view
                // stay unchanged.
                for (int i = 0; i < musicList.size(); i++) {
                    if (musicList.get(i).id == m.id) {
                        musicList.set(i, m);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
                Logger.log(TAG, " downloadId: complete "
                        + downloadId + " url: " + m.url + " outputPath: " + m.outputPath);
                Toast.makeText(requireContext(), R.string.download_completed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Takes the index from the adapter instead of the listener callback.
     */
    public void onPlayingIndex() {
        playingIndex = adapter.getPlayingIndex();
        Logger.log(TAG, " index playing: " + playingIndex);
    }

    /**
     * Stops the play state on the last playing row so it no longer shows as playing.
     */
    public void onPlayError() {
        hasError = true;
        adapter.setPlaying(false, playingIndex);
        Logger.log(TAG, "error playing " + playingIndex);
    }

    /**
     * Returns the adapter's items, not the musicList field.
     */
    List<MusicItem> getMusicList() {
        return adapter.getItems();
    }

    /**
     * A track from storage goes first on this page and is chosen, as a tap on its row would.
     */
    void addTrack(MusicItem item) {
        // Needs the view to exist, since adapter and emptyView are set in onViewCreated.
        adapter.getItems().add(0, item);
        emptyView.setVisibility(View.GONE);
        // Clearing the search keeps the new first row from being filtered out before it is
        // selected.
        adapter.setSearchText("");
        adapter.onRowClicked(0);
    }

    public void onPlayComplete() {
        Logger.log(TAG, "complete playing " + playingIndex);
        adapter.setPlaying(false, playingIndex);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch keeps that from breaking teardown.
        try {
            requireContext().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once per view; onDestroyView removes it, so completions arriving while no
        // view exists are not handled.
        requireContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        musicType = getArguments().getInt("music_type");
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.text_no_music);
        musicList = new ArrayList<>();
        adapter = new MusicAdapter(requireContext(), musicList, this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_musics);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        // Any scroll state change clears search focus on the parent page, when that parent is a
        // MusicSelectFragment.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Fragment parent = getParentFragment();
                if (parent instanceof MusicSelectFragment) {
                    ((MusicSelectFragment) parent).clearSearchFocus();
                }
            }
        });
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing on the serial default executor.
        new LoadMusicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The array index becomes the track id. Entry 0 keeps its spaces on disk; the others drop
     * them, e.g. "Happy Sky.mp3" becomes "HappySky.mp3".
     */
    private String[] defaultFileNames = new String[]{
            "Default music.mp3",
            "Beautiful Piano.mp3",
            "Fsharp Maj Love Romance.mp3",
            "Fun Guitar And Ukulele.mp3",
            "Happy Sky.mp3",
            "House Of Roses.mp3",
            "In The Arms Of Home.mp3",
            "Love Story.mp3",
            "Morning Sun.mp3",
            "Picture Perfect.mp3",
            "Romance.mp3",
            "Your Life Is An Inspiration.mp3",
    };
    /**
     * Duration shown for a default track whose file is absent, matched to defaultFileNames by
     * index, so both arrays must stay the same length.
     */
    private long[] defaultDurations = new long[]{
            53000,
            73000,
            77000,
            90000,
            106000,
            130000,
            56000,
            137000,
            84000,
            99000,
            78000,
            121000,
    };

    @SuppressLint("StaticFieldLeak")
    private class LoadMusicTask extends AsyncTask<Void, Void, List<MusicItem>> {
        // Taken while the page is attached; the background thread may run after it has left.
        private final Context context = requireContext();

        @Override
        protected List<MusicItem> doInBackground(Void... voids) {
            // Runs on a background thread and only gathers the tracks; the list is cleared and
            // filled, and the adapter told to redraw, in onPostExecute on the UI thread.
            if (musicType == TYPE_DEFAULT) {
                String dirPath = MediaUtils.getMusicDirPath();
                List<MusicItem> items = new ArrayList<>();
                for (int i = 0; i < defaultFileNames.length; i++) {
                    String title = defaultFileNames[i];
                    // For index 0 the file name is the title unchanged; for index 4 it is
                    // "HappySky.mp3".
                    String fileName = i == 0 ? defaultFileNames[i] : title.replace(" ", "");
                    File targetFile = new File(dirPath, fileName);
                    File sourceFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                    // A copy found in Downloads is moved into the music folder first; if there is
                    // none, the music folder is checked, and if that file is absent too the track
                    // is listed without a local file.
                    if (sourceFile.exists()) {
                        sourceFile.renameTo(targetFile);
                        String path = dirPath + File.separator + fileName;
                        items.add(new MusicItem(i, title, path, MediaUtils.getVideoDuration(path)));
                    } else {
                        if (targetFile.exists()) {
                            String path = dirPath + File.separator + fileName;
                            items.add(new MusicItem(i, title, path, MediaUtils.getVideoDuration(path)));
                        } else {
                            if (i == 0) {
                                // Row 0 gets no path; onDownloadRequested fills it by copying a
                                // bundled raw resource when its url is empty.
                                MusicItem item = new MusicItem(i, title);
                                item.duration = defaultDurations[i];
                                items.add(item);
                            } else {
                                // Built with the bare file name as its third argument, unlike
                                // found files, which get the full path.
                                MusicItem item = new MusicItem(i, title, fileName);
                                item.duration = defaultDurations[i];
                                items.add(item);
                            }
                        }
                    }
                }
                return items;
            } else if (musicType == TYPE_RECENT) {
                return MusicLister.loadRecent(context);
            } else {
                return MediaUtils.listAudioFiles(context);
            }
        }

        @Override
        protected void onPostExecute(List<MusicItem> itemList) {
            // Runs on the UI thread, so the list and adapter are only changed here, never from the
            // background thread.
            musicList.clear();
            MusicListFragment.this.musicList.addAll(itemList);
            adapter.addItems(itemList);
            progressBar.setVisibility(View.GONE);
            Logger.log("xxx music list: " + musicType + "___" + musicList.size());
            // An empty result shows the empty view; otherwise the whole list is redrawn.
            if (musicList.isEmpty()) emptyView.setVisibility(View.VISIBLE);
            else adapter.notifyDataSetChanged();
        }
    }

    public void setPlaying(boolean isPlaying) {
        Logger.log(TAG, "is playing: " + isPlaying + "___" + playingIndex);
        // Uses the stored playingIndex, not a row passed by the caller.
        adapter.setPlaying(isPlaying, playingIndex);
    }

    @Override
    public void onItemClicked(MusicItem m, int start, int end) {
        // Looks up the activity's main_layout fragment, not getParentFragment as the scroll
        // listener does; nothing happens if another fragment is shown there.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof MusicSelectFragment) {
            ((MusicSelectFragment) fragment).selectMusic(m, start, end);
        }
    }

    @Override
    public void onItemPlaying(int index, int start, int end) {
        // The error flag is cleared and the index stored before playback starts, so a later
        // onPlayError or onPlayComplete targets this row.
        hasError = false;
        playingIndex = index;
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof MusicSelectFragment) {
            ((MusicSelectFragment) fragment).playTrack(musicList.get(index), start, end);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onDownloadRequested(int position, MusicItem item) {
        // Row 0 with an empty url is copied from the app's raw resources instead of downloaded.
        if (position == 0 && item.url.isEmpty()) {
            // Taken on the tap; the copy may run after the page has left.
            Context context = requireContext();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if (!isAdded()) return null;
                    // Skips the copy when under 10 MiB (10,485,760 bytes) is available.
                    if (MemoryUtils.getAvailableMemory() < 10 * 1024 * 1024) return null;

                    MediaUtils.copyRawResource(context, R.raw.music_default, MediaUtils.getMusicDirPath(), "Default music.mp3");
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    // The row is only made local when the copy produced the file; row 0 is redrawn
                    // either way.
                    File copied = new File(MediaUtils.getMusicDirPath(), "Default music.mp3");
                    if (copied.exists()) {
                        item.path = copied.getPath();
                        item.duration = MediaUtils.getVideoDuration(item.path);
                        item.isRemote = false;
                    }
                    adapter.notifyItemChanged(0);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        // Connectivity is checked off the UI thread, and the result is handled in onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return MediaUtils.isOnline();
            }

            @Override
            protected void onPostExecute(Boolean online) {
                // The user may have left the page while the check ran.
                if (!isAdded()) return;
                if (online) {
                    if (MemoryUtils.getAvailableMemory() < 10 * 1024 * 1024) {
                        Toast.makeText(requireContext(), getString(R.string.msg_not_enough_memory), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A second tap while a download is running does nothing.
                    if (item.downloading) return;
                    // The flag is set and the row redrawn before the request is queued.
                    item.downloading = true;
                    adapter.notifyItemChanged(position);
                    startDownload(item);
                } else {
                    NoInternetDialog.newInstance().show(requireActivity().getSupportFragmentManager(), "dialog");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRangeChanged(int index, int start, int end) {
        if (!isAdded()) return;
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof MusicSelectFragment) {
            MusicSelectFragment musicSelectFragment = (MusicSelectFragment) fragment;
            // A running preview is stopped on this row before the new range is sent.
            if (musicSelectFragment.isPlayingMusic()) adapter.setPlaying(false, index);
            musicSelectFragment.setPlayRange(index, start, end);
        }
    }

    @Override
    public void onUseTrack(int index, int start, int end, MusicItem m) {
        // Passes the chosen track and range to addToRecent on the activity's main_layout fragment.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof MusicSelectFragment) {
            ((MusicSelectFragment) fragment).addToRecent(start, end, m);
        }
    }

    private void startDownload(MusicItem item) {
        String filename = FILE_PREFIX + item.title.replace(" ", "");
        File outFile;
        // Same version split as the receiver, which expects the file in this folder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        } else {
            outFile = new File(MediaUtils.getMusicDirPath(), filename);
        }
        // A file left from an earlier attempt is removed before the new download.
        if (outFile.exists()) {
            outFile.delete();
        }
        // Allows Wi-Fi or mobile data but not roaming, with a visible notification and an entry in
        // the system downloads list.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.url))
                .setTitle(getString(R.string.downloading))
                .setDescription(item.title)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(outFile))
                .setAllowedOverRoaming(false)
                .setVisibleInDownloadsUi(true);

        DownloadManager manager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);
        // Keyed by the id enqueue returned, which the completion broadcast carries back to the
        // receiver.
        pendingDownloads.put(downloadId, item);
        Logger.log(TAG, " downloadId: "
                + downloadId + " url: " + item.url + " outputPath: " + outFile.getAbsolutePath() + "___" + Uri.fromFile(outFile).toString());
    }
}
