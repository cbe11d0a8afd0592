/*
 * Shows the source bitmap with a flare overlay view fitted over its drawn area. The user picks a
 * flare group from a horizontal list and sets its alpha with a seek bar. On save, the overlay is
 * drawn onto a mutable copy of the source and passed to the listener. newInstance supplies the
 * bitmap and listener, and onViewCreated then binds the views, shows the image and builds the
 * list. Each size change of the overlay refits it to the image after a short delay and loads the
 * catalog's first group.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.editimage.customview.flares.FlareCatalog;
import com.soltara.editimage.customview.flares.FlareItem;
import com.soltara.editimage.customview.flares.FlareResource;
import com.soltara.editimage.customview.flares.FlareView;
import com.soltara.editimage.customview.flares.TagImageView;
import com.google.android.gms.ads.AdView;
import com.videoeffect.slideshow.videomaker.love.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FlaresFragment extends Fragment implements FlareView.SizeChangedListener, FlareAdapter.FlareAdapterListener, View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {

    private static final String TAG = FlaresFragment.class.getSimpleName();
    private DiscreteSeekBar intensitySeekBar;
    private RecyclerView flaresRecyclerView;
    private FlareView flareView;
    private TagImageView flareImage;
    private FlareCatalog flareCatalog;
    private FlareAdapter flareAdapter;
    private AdView adView;
    private Bitmap sourceBitmap;
    /**
     * Alpha shared by every group, so it carries over when the selection changes; it starts at the
     * seek bar's maximum of 100.
     */
    private int groupAlpha = 100;
    /**
     * Set only through newInstance; while null, the save button leaves the fragment open.
     */
    private OnSaveListener saveListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flares_mv, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupRecycler, which builds the adapter from FlareSettings.flares.
        FlareSettings.init();
        initViews();
        // Needs flareImage bound by initViews and sourceBitmap set by newInstance.
        showSourceImage();
        setupRecycler();
    }

    /**
     * Uses getView(), so it is only valid once onCreateView has returned a view.
     */
    private void initViews() {
        intensitySeekBar = getView().findViewById(R.id.flares_seekbar);
        flaresRecyclerView = getView().findViewById(R.id.flares_rview);
        flareView = getView().findViewById(R.id.flare_view);
        flareImage = getView().findViewById(R.id.flare_image);

        getView().findViewById(R.id.btn_flares_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_flares_save).setOnClickListener(this);

        intensitySeekBar.setMax(100);
        intensitySeekBar.setProgress(groupAlpha);
        // The listener is attached after the initial progress is set, so that setup does not call
        // onProgressChanged.
        intensitySeekBar.setOnProgressChangeListener(this);

        // Later size changes of the overlay call onSizeChanged, which refits it to the image.
        flareView.setSizeChangedListener(this);


        flareCatalog = new FlareCatalog(getActivity());


        FlareItem[] flareItems = new FlareItem[flareCatalog.getCount()];

        for(int i = 0; i < flareCatalog.getCount(); ++i) {
            flareItems[i] = flareCatalog.getItem(i);
        }



    }

    private void showSourceImage() {
        flareImage.setImageBitmap(sourceBitmap);
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        flaresRecyclerView.setLayoutManager(layoutManager);
        // setListener returns the adapter, so the listener is attached before the adapter is
        // assigned to the list.
        flareAdapter = new FlareAdapter(getActivity(), FlareSettings.flares).setListener(FlaresFragment.this);
        flaresRecyclerView.setAdapter(flareAdapter);
    }

    /**
     * The bitmap and listener are plain fields rather than arguments, so they exist only on this
     * instance.
     */
    public static FlaresFragment newInstance(OnSaveListener onSave, Bitmap bitmap) {
        FlaresFragment fragment=new FlaresFragment();
        fragment.saveListener=onSave;
        fragment.sourceBitmap=bitmap;

        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flares_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_flares_save:
                // The ARGB_8888 copy is mutable, so the canvas can draw on it without touching
                // sourceBitmap.
                Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(result);
                Bitmap bitmap = flareView.captureBitmap();
                if (bitmap != null && (!bitmap.isRecycled()) ) {
                    // The overlay is stretched to the full source size; for example, a 540x360
                    // capture over a 1080x720 source is drawn at twice its size.
                    canvas.drawBitmap(bitmap, null, new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), null);
                }

                new Bundle().putString("fun_fragment", "FLARE");
                // Pops the back stack only after the listener has received the result, so without
                // a listener nothing is delivered or closed.
                if (result != sourceBitmap && result != null && (!result.isRecycled()) ) {
                    if (saveListener!=null) {
                        saveListener.onFlaresSaved(result);


                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The 100 ms delay gives flareImage time to lay out before its drawn-image rectangle is
        // read.
        new Handler().postDelayed(() -> {
            if (flareView != null && flareImage != null) {
                flareImage.invalidate();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flareView.getLayoutParams();
                if (layoutParams != null) {
                    RectF rectF = flareImage.getDrawImageRect();
                    // Adding 0.5 before the cast rounds the non-negative size, for example 719.6
                    // becomes 720.
                    layoutParams.height = (int) (rectF.height() + 0.5f);
                    layoutParams.width = (int) (rectF.width() + 0.5f);
                    flareView.setLayoutParams(layoutParams);
                }

            }

            // Runs outside the null check and reloads catalog item 0 on every size change.
            flareView.setFlareGroup(((FlareResource) flareCatalog.getItem(0)).getFolder());
        }, 100);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Stored so onSelectionChanged can reapply it to a newly chosen group.
        groupAlpha = value;
        flareView.setGroupAlpha(groupAlpha);
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onSelectionChanged(int oldPosition, int position) {
        // Each catalog item is cast to FlareResource, and the alpha is applied after the group so
        // the new group shows the current intensity.
        flareView.setFlareGroup(((FlareResource) flareCatalog.getItem(position)).getFolder());
        flareView.setGroupAlpha(groupAlpha);
        // Both the previous and the new position are passed to the adapter.
        flareAdapter.setSelected(oldPosition);
        flareAdapter.setSelected(position);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // receives the source image with the flares drawn over it
    public interface OnSaveListener {
        /**
         * Called on a save click with a new bitmap that is separate from the source.
         */
        void onFlaresSaved(Bitmap bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
