/*
 * Builds a horizontal RecyclerView of sticker group thumbnails. The thumbnails come from the
 * caller, or else from the first path of groups sticker1 to sticker15 in AssetRegistry. Selecting
 * thumbnail i looks up group sticker(i+1), copies its paths and adds a StickerListFragment on the
 * back stack, passing the same TextInputListener along. The listener and the container id are set
 * only by newInstance.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.videoeffect.slideshow.videomaker.love.R;

/**
 * Shows one thumbnail per sticker group in a horizontal list; picking one opens StickerListFragment
 * with every path in that group.
 */
public class StickerFragment extends BaseEditFragment implements StickerAdapter.OnStickerClickListener {
    private TextInputHost.TextInputListener listener;

    /**
     * Used as the container view id when StickerListFragment is added.
     */
    private int stackIndex;
    /**
     * Null until onViewCreated, unless the thumbs overload of newInstance supplied it.
     */
    private ArrayList<String> stickerPaths;

    public static StickerFragment newInstance(Bundle args, TextInputHost.TextInputListener callback, int stackIndex) {
        StickerFragment fragment = new StickerFragment();
        fragment.stackIndex = stackIndex;
        fragment.listener = callback;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A picker of the given packs only: thumbs holds the first sticker of "sticker1", "sticker2"...
     * in that order.
     */
    public static StickerFragment newInstance(Bundle args, ArrayList<String> thumbs, TextInputHost.TextInputListener callback, int stackIndex) {
        StickerFragment fragment = newInstance(args, callback, stackIndex);
        fragment.stickerPaths = thumbs;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default set: the head path of each group from sticker1 to sticker15. A missing group
        // makes get(0) fail on null, and an empty group makes it throw IndexOutOfBoundsException.
        if (stickerPaths == null) {
        stickerPaths = new ArrayList<>();
        String prefix = "sticker";
        for (int i = 1; i <= 15; i++) {
            stickerPaths.add(AssetRegistry.categories.get(prefix + i).get(0));
        }
        }

        RecyclerView rview = view.findViewById(R.id.sticker_rview);
        rview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rview.setAdapter(new StickerAdapter(getActivity(), stickerPaths, this));
    }

    @Override
    public void onStickerSelected(int index) {
        // Position 0 maps to "sticker1" and position 4 to "sticker5", so this assumes thumbnail i
        // is the head of group i+1.
        List<String> childPaths = AssetRegistry.categories.get("sticker" + (index + 1));
        // The copy gives StickerListFragment its own list, separate from the store's.
        ArrayList<String> children = new ArrayList<>(childPaths);
        // add keeps this fragment underneath. Pressing back pops StickerListFragment with the pop
        // animations and shows this list again.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                .add(stackIndex, StickerListFragment.newInstance(null, children, listener)).
                addToBackStack(StickerListFragment.class.getSimpleName()).commit();
    }

    @Override
    protected void onReset() {
    }
}
