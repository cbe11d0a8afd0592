/*
 * Shows one image scaled to the screen width and lets the user pick a blur radius from 1 to 25
 * with a seek bar. It rebuilds the blurred preview only when the user releases the bar. The apply
 * button returns the original image path and the chosen radius as the activity result, then closes
 * the activity. setupViews, an override from BackAwareFragment, wires the ad banner, toolbar,
 * image, seek bar and apply button in that order.
 */
package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bsoft.core.AdBannerHelper;
import com.media.soltara.slideshow.MyApplication;
import com.videoeffect.slideshow.videomaker.love.R;

import app.media.BitmapLoader;
import app.media.BlurUtils;

public class BlurImageFragment extends BackAwareFragment {
    /**
     * Starts at 1 to match seek bar progress 0 plus the offset of 1, so applying without touching
     * the bar returns radius 1.
     */
    private int blurRadius = 1;

    public static BlurImageFragment newInstance(String imagePath) {
        Bundle args = new Bundle();
        // The same key is read back in setupViews and reused as the result extra name.
        args.putString("background_image_path", imagePath);
        BlurImageFragment fragment = new BlurImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blur_image, container, false);
    }

    @Override
    protected void setupViews(View root) {
        // Expects the fragment to have been built by newInstance; otherwise getArguments has no
        // bundle to read.
        String originalImagePath = getArguments().getString("background_image_path");
        if (MyApplication.adsEnabled) {
            AdBannerHelper.with(requireActivity(), root.findViewById(R.id.layout_ad_banner))
                    .setAdUnitId(getString(R.string.ad_banner_id))
                    .load();
        }
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> handleBackPress());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        ImageView imageView = root.findViewById(R.id.image_view);
        // Both size arguments are the screen width, and this decoded bitmap stays the source for
        // every later blur.
        Bitmap originalBitmap = BitmapLoader.decodeBitmap(originalImagePath, screenWidth, screenWidth);
        imageView.setImageBitmap(originalBitmap);

        SeekBar blurSeekBar = root.findViewById(R.id.blur_seek_bar);
        // Progress 0..24 plus 1 in onStopTrackingTouch gives radius 1..25; for example progress 24
        // gives 25.
        blurSeekBar.setMax(24);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                blurRadius = seekBar.getProgress() + 1;
                // Each blur starts from originalBitmap rather than the shown image, so moving the
                // bar twice does not stack blurs.
                Bitmap blurBitmap = BlurUtils.blur(requireContext(), originalBitmap, blurRadius, true);
                imageView.setImageBitmap(blurBitmap);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        root.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            Intent intent = new Intent();
            // The blurred preview bitmap is not saved; only the untouched path and the radius go
            // back.
            intent.putExtra("background_image_path", originalImagePath);
            intent.putExtra("radius_blur", blurRadius);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
            // Called after finish so the fade animations replace the default close transition.
            requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
    }
}
