/*
 * Shows one pack's sticker asset paths in a five-column grid. A tapped path goes to the listener's
 * onAssetSelected, and the close button pops the back stack.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;

/**
 * The stickers of one pack in a grid of five columns; a tap hands the sticker's asset path to the
 * listener. The close button goes back to the packs.
 */
public class StickerListFragment extends Fragment implements StickerListAdapter.StickerListener {
    private ArrayList<String> paths;
    private TextInputHost.TextInputListener listener;

    public static StickerListFragment newInstance(Bundle args, ArrayList<String> paths, TextInputHost.TextInputListener listener) {
        StickerListFragment fragment = new StickerListFragment();
        // paths and listener are plain fields rather than part of the arguments Bundle. A fragment
        // the system recreates through its empty constructor therefore starts with both null.
        fragment.paths = paths;
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        RecyclerView grid = view.findViewById(R.id.sticker_list_rview);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // The adapter reports taps back to this fragment through onStickerSelected.
        grid.setAdapter(new StickerListAdapter(requireActivity(), paths).setListener(this));
        view.findViewById(R.id.btn_sticker_list_close).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }

    @Override
    public void onStickerSelected(String path) {
        // Without a listener, taps do nothing.
        if (listener != null) {
            listener.onAssetSelected(path);
        }
    }
}
