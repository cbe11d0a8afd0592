/*
 * Lets the user adjust a sticker's opacity with a seek bar and pick from a one-row horizontal
 * sticker list. The opacity listener is shared by the seek bar and the list's adapter. newInstance
 * stores the collage view, starting opacity and listener directly on the instance. setupViews then
 * binds the views before building the list, so the list code finds its RecyclerView already
 * assigned. The done button pops the back stack and notifies the collage view.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.ui.BackAwareFragment;
import com.media.soltara.slideshow.ui.editimage.text.CollageView;
import com.videoeffect.slideshow.videomaker.love.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class StickerOpacityFragment extends BackAwareFragment implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {

    private RecyclerView recyclerView;
    private DiscreteSeekBar opacitySeekBar;
    private StickerAdapter.OpacityListener listener;
    private CollageView collageView;
    private int initialOpacity;

    /**
     * A GridLayoutManager with span count 1 and horizontal orientation lays the items out in a
     * single scrolling row. The adapter gets the same listener the seek bar reports to. This
     * method reads recyclerView, so it must run after bindViews.
     */
    private void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        StickerAdapter stickerAdapter = new StickerAdapter(getActivity()).setListener(
                listener);
        recyclerView.setAdapter(stickerAdapter);
    }

    /**
     * The values are held in plain fields, not in the fragment's arguments Bundle. The caller must
     * still add the returned fragment to a fragment manager.
     */
    public static StickerOpacityFragment newInstance(CollageView collageView, int initialOpacity,
                                                     StickerAdapter.OpacityListener listener) {
        StickerOpacityFragment fragment = new StickerOpacityFragment();
        fragment.listener = listener;
        fragment.initialOpacity = initialOpacity;
        fragment.collageView = collageView;
        return fragment;
    }

    /**
     * The back stack is popped first. A NullPointerException thrown while notifying collageView,
     * for example when it is null, is swallowed so the pop still stands.
     */
    public void finishEditing() {
        requireActivity().getSupportFragmentManager().popBackStack();
        try {
            collageView.onEditFinished();
        } catch (NullPointerException npe) {
        }
    }

    /**
     * getView() must already be non-null here, so this only works once the layout has been
     * inflated.
     */
    public void bindViews() {
        recyclerView = getView().findViewById(R.id.editer_rview);
        opacitySeekBar = getView().findViewById(R.id.sticker_opacity_seekbar);
        getView().findViewById(R.id.btn_done).setOnClickListener(this);

        opacitySeekBar.setMax(235);
        // The bar is offset by 20 from the opacity. For example, an initial opacity of 120 shows
        // as progress 100, and 255 shows as the maximum of 235.
        opacitySeekBar.setProgress(initialOpacity - 20);
        opacitySeekBar.setOnProgressChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            finishEditing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editer_mv, container, false);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Only moves the user makes are forwarded, and the bar's raw value is passed as is,
        // without adding back the 20.
        if (listener != null && fromUser) {
            listener.onOpacityChanged(value);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupViews(View root) {
        // The order matters: bindViews assigns recyclerView before setupRecycler uses it.
        bindViews();
        setupRecycler();
    }
}
