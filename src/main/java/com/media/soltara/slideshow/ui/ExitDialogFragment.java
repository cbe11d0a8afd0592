/*
 * Shows an exit confirmation dialog stretched to full width, with a native ad when NativeAdManager
 * holds any and a background image otherwise. Cancel only dismisses. Exit dismisses and then calls
 * the ExitListener. The listener lives in a plain field. When that field is empty, for example
 * after the dialog is recreated, onClick recovers the listener from the target fragment set in
 * newInstance. The content view must exist before setupButtons and loadRandomAd run, because both
 * look up views through getView.
 */
package com.media.soltara.slideshow.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videoeffect.slideshow.videomaker.love.R;

public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set only by newInstance or lazily in onClick; it can be null, and Exit then does nothing.
     */
    private ExitListener listener;

    /**
     * Interface để nhận callback khi người dùng chọn Exit
     */
    public interface ExitListener {
        void onExit();
    }

    /**
     * Factory method để tạo instance mới
     */
    public static ExitDialogFragment newInstance(ExitListener listener) {
        // The field is lost when the fragment is recreated; a fragment listener is also kept as
        // the target, which the fragment manager restores.
        ExitDialogFragment fragment = new ExitDialogFragment();
        fragment.listener = listener;
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the width stays match_parent and the height stays wrap_content
        // if the window resets them; getDialog is assumed non-null here.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exit_dialog_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs in onViewCreated because setupButtons and loadRandomAd both need getView to be
        // non-null.
        initViews();
        setupButtons();
        loadRandomAd();
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void initViews() {
    }

    /**
     * Thiết lập các button listeners
     */
    private void setupButtons() {
        getView().findViewById(R.id.dialog_cancel).setOnClickListener(this);
        getView().findViewById(R.id.dialog_exit).setOnClickListener(this);
    }

    /**
     * Load một quảng cáo ngẫu nhiên từ danh sách
     */
    private void loadRandomAd() {
        // Checks the count first so the ad view is only filled when at least one ad is loaded.
        int size = NativeAdManager.getInstance().getAds().size();
        if (size > 0) {
            UnifiedNativeAdView adView = getView().findViewById(R.id.ad_view);
            NativeAdManager adManager = NativeAdManager.getInstance();
            // The random value is scaled by size minus 1 and truncated: with 1 ad the index is 0,
            // and with 3 ads Math.random() * 2 gives index 0 or 1.
            int index = (int)(Math.random() * (size - 1));
            UnifiedNativeAd nativeAd = adManager.getAd(index);
            populateAdView(nativeAd, adView);
            // Exactly one of the ad view and image_bg ends up visible in each branch.
            getView().findViewById(R.id.image_bg).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.ad_view).setVisibility(View.GONE);
            getView().findViewById(R.id.image_bg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            dismiss();
        } else if (id == R.id.dialog_exit) {
            // After recreation the field is empty, so the restored target fragment is used if it
            // implements ExitListener.
            if (listener == null && getTargetFragment() instanceof ExitListener) listener = (ExitListener) getTargetFragment();
            if (listener != null) {
                // The dialog is dismissed before the callback so the exit action runs with the
                // dialog already closing.
                dismiss();
                listener.onExit();
            }
        }
    }

    /**
     * Fill dữ liệu từ native ad vào ad view
     *
     * @param nativeAd Nguồn dữ liệu quảng cáo
     * @param adView   Container để hiển thị quảng cáo
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // Registering each asset view with the UnifiedNativeAdView lets the ads SDK attribute taps
        // on those views to the ad.
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon is made INVISIBLE rather than GONE, so its space in the layout is kept.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Star rating and advertiser share one slot: the advertiser text is considered only when
        // there is no rating, and with a rating the advertiser view is left as the layout defines
        // it.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Called last, after all asset views are registered and filled, so the view is bound to a
        // fully populated ad.
        adView.setNativeAd(nativeAd);
    }
}
