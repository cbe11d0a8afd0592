/*
 * Fragment screen where the user picks a texture or noise overlay, previews it blended over the
 * source bitmap in a GPUImageView, and saves the blended result. newInstance stores the listener
 * and bitmap. setupContent then binds the views, reads the OVERLAY argument to pick the starting
 * tab and builds that tab's list through applySelectedFilter. Each tab keeps its own selected
 * index and seekbar progress, while the blend intensity and selected item are shared fields that
 * tab switches and onItemSelected overwrite. Saving renders the chosen blend onto sourceBitmap,
 * passes the result through applyResultBitmap to the listener and pops the back stack.
 */
package app.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.filter.gpu.BaseFilter;
import com.soltara.filter.gpu.BlendFilter;
import com.soltara.filter.gpu.BaseImageSource;
import com.soltara.filter.gpu.FilterTools;
import com.soltara.filter.gpu.FilterType;
import com.soltara.filter.gpu.OverlayRegistry;
import com.soltara.filter.gpu.SourceRegistry;
import com.google.android.gms.ads.AdView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class OverlayEditFragment extends BaseEditFragment implements View.OnClickListener, OverlayAdapter.OnItemSelectedListener, DiscreteSeekBar.OnProgressChangeListener {
    /**
     * List position of the no-overlay entry; an index at this value means no blend is applied and
     * the seekbar is hidden.
     */
    public static final int DEFAULT_INDEX = 0;
    private int initialValue = 225;
    private Bitmap selectedBitmap;
    /**
     * Item picked on the current tab; whenever that tab's index is above zero, applySelectedFilter
     * or onItemSelected has set it to that tab's item.
     */
    private BaseFilter selectedItem;
    /**
     * Rebuilt by setupOverlayList for the active tab: index 0 holds null, and index i holds
     * registry item i - 1.
     */
    private ArrayList<BaseImageSource> overlayItems;
    private RecyclerView overlayRecycler;
    private OverlayAdapter overlayAdapter;
    /**
     * Starts as the same bitmap as sourceBitmap and is blended at intensity 0 for the no-overlay
     * entry, so the preview still carries a BlendFilter, which the casts to BlendFilter rely on.
     */
    private Bitmap overlayBitmap;
    private OverlayRegistry overlaySource;
    private DiscreteSeekBar strengthSeekBar;
    private RelativeLayout overlayContainer;
    private AdView adView;
    private GPUImageView previewView;
    private Bitmap previewBitmap;
    /**
     * The image being edited; saving blends onto it, and applyResultBitmap replaces it with the
     * rendered result.
     */
    private Bitmap sourceBitmap;
    private OnBitmapChangeListener listener;
    private TextView noiseLabel;
    private TextView textureLabel;
    /**
     * Either "TEXTURE" or "NOISE"; applySelectedFilter branches on it, and any other value makes
     * that method do nothing.
     */
    private String overlayType;
    /**
     * Selected index on the current tab, copied from textureIndex or noiseIndex on a tab switch;
     * onProgressChanged ignores the seekbar while it is 0.
     */
    private int activeIndex;
    private int textureIndex;
    private int noiseIndex;
    /**
     * Blend strength in 0..1 shared by both tabs; 0.4 matches the default progress of 40 out of a
     * maximum of 100.
     */
    private float intensity = 0.4f;
    /**
     * Tab identifiers set in the constructor, texture 0 and noise 1, compared against currentTab.
     */
    private final int noiseTab;
    private final int textureTab;
    private int currentTab;
    /**
     * Last seekbar position per tab, restored on a tab switch so each tab reopens at its own
     * strength.
     */
    private int textureProgress;
    private int noiseProgress;

    public OverlayEditFragment() {
        this.textureTab = 0;
        this.noiseTab = 1;
        this.currentTab = 0;
        this.activeIndex = 0;
        this.textureIndex = 0;
        this.noiseIndex = 0;
        this.textureProgress = 40;
        this.noiseProgress = 40;
    }

    /**
     * Must run before anything that touches previewView, overlayRecycler or the seekbar. A maximum
     * of 100 lets onProgressChanged divide by 100 to get the intensity. The progress is set before
     * the change listener is attached, so the initial 40 triggers no onProgressChanged.
     */
    private void bindViews() {
        this.overlayRecycler = (RecyclerView) findView(R.id.overlay_recycler);
        this.strengthSeekBar = (DiscreteSeekBar) findView(R.id.overlay_seekbar);
        this.previewView = (GPUImageView) findView(R.id.img_overlay_gpu);
        this.overlayContainer = (RelativeLayout) findView(R.id.container_overlay);
        this.noiseLabel = (TextView) findView(R.id.txt_noise);
        this.textureLabel = (TextView) findView(R.id.txt_texture);
        findView(R.id.btn_overlay_exit).setOnClickListener(this);
        findView(R.id.btn_overlay_save).setOnClickListener(this);
        findView(R.id.txt_texture).setOnClickListener(this);
        findView(R.id.txt_noise).setOnClickListener(this);
        this.strengthSeekBar.setMax(100);
        this.strengthSeekBar.setProgress(this.textureProgress);
        this.strengthSeekBar.setOnProgressChangeListener(this);
    }

    /**
     * Reloads the list for overlayType and brings the preview filter back in line with that tab's
     * saved index. For an index above 0, say textureIndex 3, item 3 of the rebuilt list (registry
     * item 2) is blended at the current intensity. At index 0 a BLEND_SCREEN filter over
     * overlayBitmap is installed at intensity 0.
     */
    private void applySelectedFilter() {
        if (this.overlayType.equals("TEXTURE")) {
            // A new registry and list are built on every call, so each tab switch recreates the
            // adapter.
            this.overlaySource = new OverlayRegistry(getActivity(), 5);
            setupOverlayList(this.overlaySource, this.textureIndex);
            if (this.textureIndex > 0) {
                this.selectedItem = (BaseFilter) this.overlayItems.get(this.textureIndex);
                this.selectedBitmap = this.selectedItem.getBitmap();
                this.previewView.setFilter(FilterTools.createFilter(getActivity(), this.selectedItem.getFilterType(), this.selectedBitmap));
                ((BlendFilter) this.previewView.getFilter()).setIntensity(this.intensity);
                this.previewView.requestRender();
            } else if (this.textureIndex == DEFAULT_INDEX) {
                // This BaseFilter only supplies the filter type; the overlay bitmap comes from
                // overlayBitmap.
                BaseFilter filter = new BaseFilter();
                filter.setContext(context);
                filter.setFilterType(FilterType.BLEND_SCREEN);
                this.previewView.setFilter(FilterTools.createFilter(getActivity(), filter.getFilterType(), this.overlayBitmap));
                ((BlendFilter) this.previewView.getFilter()).setIntensity(0.0f);
                this.previewView.requestRender();
            }
        } else if (this.overlayType.equals("NOISE")) {
            this.overlaySource = new OverlayRegistry(getActivity(), 6);
            setupOverlayList(this.overlaySource, this.noiseIndex);
            if (this.noiseIndex > 0) {
                this.selectedItem = (BaseFilter) this.overlayItems.get(this.noiseIndex);
                this.selectedBitmap = this.selectedItem.getBitmap();
                this.previewView.setFilter(FilterTools.createFilter(getActivity(), this.selectedItem.getFilterType(), this.selectedBitmap));
                ((BlendFilter) this.previewView.getFilter()).setIntensity(this.intensity);
                this.previewView.requestRender();
            } else if (this.noiseIndex == DEFAULT_INDEX) {
                BaseFilter filter = new BaseFilter();
                filter.setContext(context);
                filter.setFilterType(FilterType.BLEND_SCREEN);
                this.previewView.setFilter(FilterTools.createFilter(getActivity(), filter.getFilterType(), this.overlayBitmap));
                ((BlendFilter) this.previewView.getFilter()).setIntensity(0.0f);
                this.previewView.requestRender();
            }
        }
    }

    /**
     * Highlights the active tab's label and underline, and shows the seekbar only if that tab has
     * an overlay picked; an index of 0 or below, including -1, hides and disables it.
     */
    private void updateTabUi() {
        if (this.currentTab == this.textureTab) {
            this.textureLabel.setTextColor(this.getContext().getResources().getColor(android.R.color.black));
            this.noiseLabel.setTextColor(this.getContext().getResources().getColor(R.color.text_body));
            findView(R.id.line_noise).setVisibility(View.INVISIBLE);
            findView(R.id.line_texture).setVisibility(View.VISIBLE);
            if (this.textureIndex <= DEFAULT_INDEX) {
                this.strengthSeekBar.setVisibility(View.INVISIBLE);
                this.strengthSeekBar.setEnabled(false);
            } else {
                this.strengthSeekBar.setEnabled(true);
                this.strengthSeekBar.setVisibility(View.VISIBLE);
            }
        } else {
            this.noiseLabel.setTextColor(this.getContext().getResources().getColor(android.R.color.black));
            this.textureLabel.setTextColor(this.getContext().getResources().getColor(R.color.text_body));
            findView(R.id.line_noise).setVisibility(View.VISIBLE);
            findView(R.id.line_texture).setVisibility(View.INVISIBLE);
            if (this.noiseIndex <= DEFAULT_INDEX) {
                this.strengthSeekBar.setVisibility(View.INVISIBLE);
                this.strengthSeekBar.setEnabled(false);
            } else {
                this.strengthSeekBar.setEnabled(true);
                this.strengthSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The bundle must carry the "OVERLAY" key read in setupContent; the listener and bitmap are
     * kept in fields, and sourceBitmap and overlayBitmap start as the same object.
     */
    public static OverlayEditFragment newInstance(Bundle bundle, OnBitmapChangeListener listener, Bitmap bitmap) {
        OverlayEditFragment fragment = new OverlayEditFragment();
        fragment.listener = listener;
        fragment.sourceBitmap = bitmap;
        fragment.overlayBitmap = bitmap;
        fragment.setArguments(bundle);
        return fragment;
    }

    private void applyImageToPreview() {
        this.previewView.setImage(this.sourceBitmap);
    }

    /**
     * bindViews runs first because every later step uses the bound views. Only textureIndex is
     * reset here; noiseIndex keeps whatever value it has.
     */
    @Override
    protected void setupContent() {
        EditorState.reset();
        EditorState.clearCache();
        bindViews();
        applyImageToPreview();
        // A missing key gives "TEXTURE", and any value other than "NOISE" selects the texture tab.
        this.overlayType = getArguments().getString("OVERLAY", "TEXTURE");
        this.currentTab = this.overlayType.equals("NOISE") ? this.noiseTab : this.textureTab;
        this.textureIndex = DEFAULT_INDEX;
        applySelectedFilter();
        updateTabUi();
    }

    protected void applyResultBitmap(Bitmap bitmap) {
        // Only a new, live bitmap is passed on, and the back stack is popped only when a listener
        // exists to receive it and the screen has not been left meanwhile.
        if (bitmap != this.sourceBitmap && bitmap != null && !bitmap.isRecycled() && this.listener != null && isAdded()) {
            this.sourceBitmap = bitmap;
            this.listener.onBitmapChanged(this.sourceBitmap);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        // Exit pops without a result. Save also pops without rendering when no item was ever
        // picked or the current tab's index is 0 or -1. Otherwise it builds a fresh BlendFilter,
        // separate from the preview's, at the current intensity and applies it to the full
        // sourceBitmap.
        switch (view.getId()) {
            case R.id.btn_overlay_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_overlay_save:
                if (this.selectedItem == null) {
                    this.requireActivity().getSupportFragmentManager().popBackStack();
                    return;
                }
                if (this.currentTab == this.textureTab) {
                    if (this.textureIndex == DEFAULT_INDEX || this.textureIndex == -1) {
                        this.requireActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }
                } else if (this.noiseIndex == DEFAULT_INDEX || this.noiseIndex == -1) {
                    this.requireActivity().getSupportFragmentManager().popBackStack();
                    return;
                }
                BlendFilter filter = FilterTools.createFilter(getActivity(), this.selectedItem.getFilterType(), this.selectedBitmap);
                filter.setIntensity(this.intensity);
                // The rendered bitmap comes back through ImageReadyListener and goes to
                // applyResultBitmap, which checks it before passing it on.
                FilterTools.applyFilter(this.sourceBitmap, filter, new ImageReadyListener() {
                    @Override
                    public void onImageReady(Bitmap bitmap) {
                        OverlayEditFragment.this.applyResultBitmap(bitmap);
                    }
                });
                break;
            case R.id.txt_noise:
                // currentTab and activeIndex change first so updateTabUi and onProgressChanged see
                // the new tab, and overlayType is set before applySelectedFilter because that
                // method branches on it.
                this.currentTab = this.noiseTab;
                this.activeIndex = this.noiseIndex;
                this.updateTabUi();
                this.overlayType = "NOISE";
                this.applySelectedFilter();
                // The progress is restored after the filter is rebuilt so onProgressChanged
                // updates the new filter; it still returns early while this tab has no overlay.
                this.strengthSeekBar.setProgress(this.noiseProgress);
                break;
            case R.id.txt_texture:
                this.currentTab = this.textureTab;
                this.activeIndex = this.textureIndex;
                this.updateTabUi();
                this.overlayType = "TEXTURE";
                this.applySelectedFilter();
                this.strengthSeekBar.setProgress(this.textureProgress);
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_overlay_edit_mv, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the progress for the current tab and sets intensity to progress / 100, so 65 gives
     * 0.65, then pushes it to the preview's BlendFilter and re-renders.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int progress, boolean fromUser) {
        // No overlay selected: the strength has nothing to apply to
        if (this.activeIndex == DEFAULT_INDEX) {
            return;
        }
        if (this.currentTab == this.textureTab) {
            this.textureProgress = progress;
        } else {
            this.noiseProgress = progress;
        }
        // With no filter installed, the tab's progress is still saved but intensity keeps its old
        // value.
        if (this.previewView.getFilter() != null) {
            float f = progress / 100.0f;
            this.intensity = f;
            ((BlendFilter) this.previewView.getFilter()).setIntensity(f);
            this.previewView.requestRender();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Records the new position for the current tab and swaps the preview filter. The current
     * intensity carries over, so choosing item 2 after a strength of 0.7 previews it at 0.7.
     * Position 0 hides the seekbar and installs the zero-intensity BLEND_SCREEN filter over
     * overlayBitmap.
     */
    @Override
    public void onItemSelected(int oldPosition, int newPosition) {
        if (newPosition == DEFAULT_INDEX) {
            this.strengthSeekBar.setVisibility(View.INVISIBLE);
            this.strengthSeekBar.setEnabled(false);
        } else {
            this.strengthSeekBar.setEnabled(true);
            this.strengthSeekBar.setVisibility(View.VISIBLE);
        }
        this.activeIndex = newPosition;
        if (this.currentTab == this.noiseTab) {
            this.noiseIndex = newPosition;
        } else if (this.currentTab == this.textureTab) {
            this.textureIndex = newPosition;
        }
        if (newPosition != DEFAULT_INDEX) {
            this.selectedItem = (BaseFilter) this.overlayItems.get(newPosition);
            this.selectedBitmap = this.selectedItem.getBitmap();
            this.previewView.setFilter(FilterTools.createFilter(getActivity(), this.selectedItem.getFilterType(), this.selectedBitmap));
            ((BlendFilter) this.previewView.getFilter()).setIntensity(this.intensity);
            this.previewView.requestRender();
        } else {
            BaseFilter filter = new BaseFilter();
            filter.setContext(context);
            filter.setFilterType(FilterType.BLEND_SCREEN);
            this.previewView.setFilter(FilterTools.createFilter(getActivity(), filter.getFilterType(), this.overlayBitmap));
            ((BlendFilter) this.previewView.getFilter()).setIntensity(0.0f);
            this.previewView.requestRender();
        }
    }

    /**
     * Builds registry count + 1 entries: with a count of 4 the list has 5, and positions 1 to 4
     * hold getItem(0) to getItem(3). Items are read from this.overlaySource, which each caller has
     * just set to the registry it passes in. A new layout manager and adapter are installed each
     * time, with selectedPosition marked.
     */
    private void setupOverlayList(SourceRegistry sourceRegistry, int selectedPosition) {
        int itemCount = sourceRegistry.getCount() + 1;
        this.overlayItems = new ArrayList<>();
        // Position 0 is the "no overlay" entry
        for (int i = 0; i < itemCount; ++i) {
            if (i == DEFAULT_INDEX) {
                this.overlayItems.add(null);
                continue;
            }
            this.overlayItems.add(this.overlaySource.getItem(i - 1));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false);
        this.overlayRecycler.setLayoutManager(linearLayoutManager);
        this.overlayAdapter = new OverlayAdapter(this.getContext(), this.overlayItems, selectedPosition).setOnItemSelectedListener(this);
        this.overlayRecycler.setAdapter(this.overlayAdapter);
    }

    /**
     * Only progress changes matter, so touch start and stop do nothing.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
    }

    /**
     * Receives the rendered bitmap from applyResultBitmap.
     */
    public interface OnBitmapChangeListener {
        void onBitmapChanged(Bitmap bitmap);
    }
}
