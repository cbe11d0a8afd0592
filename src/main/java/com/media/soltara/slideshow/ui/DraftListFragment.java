/*
 * Shows saved video drafts in a vertical RecyclerView, loading them from VideoDraftDatabase on a
 * background task whenever the view is created, an "action_reload_draft" broadcast arrives, a
 * preview started from here returns, or reloadDrafts is called. Tapping a row opens
 * PreviewActivity for a result. Deleting, either one row or every selected row, goes through a
 * confirmation dialog, removes the drafts from the database and from the shared list, then
 * broadcasts "key_reload_draft_recent". Selection counts go to a parent DraftFragment so it can
 * switch its toolbar. The drafts list is one instance shared with the adapter and is changed only
 * on the main thread.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.List;

import app.media.Draft;
import app.media.DraftAdapter;
import app.media.ImagePickerFragment;
import app.media.MediaUtils;
import app.media.VideoDraftDatabase;

public class DraftListFragment extends Fragment implements DraftAdapter.DraftClickListener {

    /**
     * Request code for PreviewActivity; onActivityResult reloads only for this code.
     */
    private static final int REQUEST_PREVIEW = 112;
    /**
     * Read from the arguments in onViewCreated and passed to every DraftLoadTask as its loadAll
     * flag.
     */
    private boolean isHomeMode;
    /**
     * This instance goes to the adapter in onViewCreated, and every later change clears, refills
     * or removes from it in place rather than reassigning it.
     */
    private List<Draft> drafts;
    private DraftAdapter draftAdapter;
    private ProgressBar progressBar;
    private View emptyView;
    /**
     * Registered in onViewCreated and unregistered in onDestroy; each matching broadcast starts a
     * new load.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals("action_reload_draft")) {
                new DraftLoadTask(isHomeMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
    };
    /**
     * Set by onPause and onResume; replaceFragment reads it to pick the commit method.
     */
    private boolean isPaused = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_draft, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when the view was never created, so the error is caught and
            // destruction still completes.
            requireActivity().unregisterReceiver(reloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the fragment was built without arguments, so newInstance must
        // be used to create it.
        isHomeMode = requireArguments().getBoolean("home_mode");
        requireActivity().registerReceiver(reloadReceiver, new IntentFilter("action_reload_draft"));
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.view_no_draft);
        // The create button clears media caches first, then opens the image picker in multi-select
        // mode in place of the current screen.
        view.findViewById(R.id.tv_create_now).setOnClickListener(view1 -> {
            MediaUtils.clearCaches();
            replaceFragment(ImagePickerFragment.newInstance(ImagePickerFragment.MODE_MULTI_SELECT, -1, false));
        });

        // The list and adapter must exist before the first load, because onPostExecute fills the
        // list and notifies the adapter.
        drafts = new ArrayList<>();
        draftAdapter = new DraftAdapter(requireContext(), drafts, this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_drafts);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(draftAdapter);

        new DraftLoadTask(isHomeMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Selects every draft unless all are already selected, in which case it clears them. With 5
     * drafts and 3 selected, selected is true, all 5 are flagged and the parent is told 5. With 5
     * of 5 selected, all are cleared and the parent is told 0.
     */
    void toggleSelectAll() {
        boolean selected = draftAdapter.getSelectedCount() != drafts.size();
        for (Draft draft : drafts) {
            draft.selected = selected;
        }
        draftAdapter.notifyDataSetChanged();
        if (selected) {
            draftAdapter.selectAll();
            notifyParent(drafts.size());
        } else {
            draftAdapter.clearSelection();
            notifyParent(0);
        }
    }

    /**
     * An empty selection returns before any database call, broadcast or toast.
     */
    private void deleteSelected() {
        List<Draft> selectedDrafts = draftAdapter.getSelectedItems();
        if (selectedDrafts.isEmpty()) return;

        for (Draft draft : selectedDrafts) {
            VideoDraftDatabase.getInstance(requireActivity()).deleteDraft(draft.id);
            // Removal is by object, not index, so earlier removals shifting positions do not
            // affect later ones.
            drafts.remove(draft);
        }
        requireActivity().sendBroadcast(new Intent("key_reload_draft_recent"));
        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
        draftAdapter.clearSelection();
        draftAdapter.notifyDataSetChanged();
        // Only shows the empty view; hiding it again is left to the next load's onPostExecute.
        if (drafts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void notifyParent(int selectedCount) {
        // requireParentFragment throws IllegalStateException if this fragment is not hosted in
        // another fragment. Only a DraftFragment parent is updated.
        Fragment parent = requireParentFragment();
        if (parent instanceof DraftFragment) {
            ((DraftFragment) parent).updateToolbarMode(selectedCount, draftAdapter.isSelectionMode());
        }
    }

    /**
     * Returns whether selection mode was active, so the caller can tell whether anything was
     * cleared.
     */
    boolean exitSelectionMode() {
        if (draftAdapter.isSelectionMode()) {
            draftAdapter.setSelectionMode(false);
            draftAdapter.clearSelection();
            draftAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    void reloadDrafts() {
        new DraftLoadTask(isHomeMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    boolean isSelectionMode() {
        return draftAdapter.isSelectionMode();
    }

    void confirmDeleteSelected() {
        // With nothing selected, it shows a hint instead of the dialog.
        if (draftAdapter.getSelectedCount() == 0) {
            Toast.makeText(requireContext(), getString(R.string.mag_choose_a_draft), Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.msg_confirm_delete_drafts)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    deleteSelected();
                    // deleteSelected has already cleared the selection. Turning selection mode off
                    // before notifyParent means the parent receives count 0 together with a false
                    // selection flag.
                    draftAdapter.setSelectionMode(false);
                    notifyParent(0);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result code is not checked, so any return from the preview reloads the list.
        if (requestCode == REQUEST_PREVIEW) {
            reloadDrafts();
            // Outside home mode, the parent's completed page is also refreshed.
            if (!isHomeMode) {
                Fragment fragment = getParentFragment();
                if (fragment instanceof DraftFragment) {
                    ((DraftFragment) fragment).refreshCompletedPage();
                }
            }
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // The draft is looked up when the row is tapped. The dialog then deletes its id and
        // removes the list entry at this same position once OK is pressed.
        Draft draft = drafts.get(position);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete)
                .setMessage(R.string.msg_delete_draft)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    VideoDraftDatabase.getInstance(requireContext()).deleteDraft(draft.id);
                    drafts.remove(position);
                    // notifyItemRemoved animates just this row instead of rebinding the whole
                    // list.
                    draftAdapter.notifyItemRemoved(position);
                    requireActivity().sendBroadcast(new Intent("key_reload_draft_recent"));
                    if (drafts.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onItemClick(int position) {
        Draft draft = drafts.get(position);
        // The extras carry the draft's id and saved editing settings so the preview can rebuild
        // it.
        Intent intent = new Intent(requireContext(), PreviewActivity.class);
        intent.putExtra("draft_id", draft.id);
        intent.putExtra("video_ratio", draft.videoRatio);
        intent.putExtra("frame_res_id", draft.framePosition);
        intent.putExtra("background_image_path", draft.background);
        intent.putExtra("radius_blur", draft.radiusBlur);
        // Started for a result so that onActivityResult reloads the drafts when the preview
        // closes.
        startActivityForResult(intent, REQUEST_PREVIEW);
        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static DraftListFragment newInstance(boolean isHomeMode) {
        DraftListFragment fragment = new DraftListFragment();
        // Kept in the arguments, so a page recreated by its pager loads the same drafts.
        Bundle args = new Bundle();
        args.putBoolean("home_mode", isHomeMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemSelected(int position) {
        notifyParent(draftAdapter.getSelectedCount());
    }

    /**
     * Replaces the activity's main_layout container and adds the change to the back stack. After
     * onPause the state may already be saved, and commit would throw IllegalStateException, so
     * commitAllowingStateLoss is used instead.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).replace(R.id.main_layout, fragment).addToBackStack(null);
        if (isPaused) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Loads drafts off the main thread. The list, the progress bar and the empty view are updated
     * on the main thread before and after the load.
     */
    @SuppressLint("StaticFieldLeak")
    private class DraftLoadTask extends AsyncTask<Void, Void, List<Draft>> {
        /**
         * Passed to getDrafts; set from isHomeMode by every caller.
         */
        boolean loadAll;
        // Taken while the page is attached; the worker thread may run after it has left.
        private final Context context = requireContext();

        DraftLoadTask(boolean loadAll) {
            this.loadAll = loadAll;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; onPostExecute hides the progress bar
            // again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<Draft> loaded) {
            super.onPostExecute(loaded);
            // The shared list is refilled in place, and the empty view is set from the new size,
            // before the adapter is notified.
            drafts.clear();
            drafts.addAll(loaded);
            progressBar.setVisibility(View.GONE);
            if (drafts.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            draftAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<Draft> doInBackground(Void... voids) {
            // Only reads on the worker thread; the shared list is cleared and refilled, and the
            // adapter notified, in onPostExecute on the main thread.
            return VideoDraftDatabase.getInstance(context).getDrafts(loadAll);
        }
    }
}
