/*
 * Builds the crop screen from the bitmap and listener given to newInstance. It wires CropView to a
 * horizontal list of ratio chips, so a tapped chip reshapes the frame. The save button passes
 * CropView's cropped bitmap to the listener, and the exit button pops the back stack.
 */
package app.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * Crop screen: the picture under a crop frame and a row of AspectRatios' chips for the frame's
 * shape. Done hands the cropped bitmap to the listener, which closes this screen; exit closes it
 * unchanged.
 */
public class CropFragment extends Fragment implements View.OnClickListener, RatioAdapter.OnRatioSelectedListener {
    /**
     * bitmap and listener are set only through newInstance.
     */
    private Bitmap bitmap;
    private CropListener listener;
    private CropView cropView;
    private List<TextItem> ratios;

    public interface CropListener {
        void onImageCropped(Bitmap bitmap);
    }

    public static CropFragment newInstance(Bitmap bitmap, CropListener listener) {
        CropFragment fragment = new CropFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        cropView = view.findViewById(R.id.crop_view);
        cropView.setImageBitmap(bitmap);
        // The list is kept so onRatioSelected can map a chip's position back to its two sizes. The
        // list starts marked at RATIO_DEFAULT_INDEX, while the frame starts at the whole image
        // from setImageBitmap.
        ratios = AspectRatios.getAspectRatios();
        RecyclerView ratioList = view.findViewById(R.id.crop_ratio_rview);
        ratioList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        ratioList.setAdapter(new RatioAdapter(getContext(), ratios, ratioList, AspectRatios.RATIO_DEFAULT_INDEX).setListener(this));
        view.findViewById(R.id.btn_crop_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_crop_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onRatioSelected(int position) {
        // getPosX and getPosY are the two sizes that CropView.setRatio reads, so the entries for
        // 0, FREE_RATIO_SIZE and CIRCLE_SIZE choose their own kinds of frame.
        cropView.setRatio(ratios.get(position).getPosX(), ratios.get(position).getPosY());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_save) {
            // Only the save button crops; the exit button, the other view this listens to, falls
            // through to the else branch.
            listener.onImageCropped(cropView.getCroppedBitmap());
        } else {
            getParentFragmentManager().popBackStack();
        }
    }
}
