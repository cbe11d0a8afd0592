/*
 * Shows a bottom-sheet prompt with three choices: save and exit, exit, or cancel. The first two
 * call the ExitListener given to the constructor and then dismiss, while cancel only dismisses.
 * The constructor builds the whole layout once. When the premium preference is false and the
 * manager holds at least one native ad, the first ad fills the ad slot; otherwise the slot is
 * hidden. populateNativeAd registers every asset view on the ad view, fills them from the ad, and
 * attaches the ad last.
 */
package com.media.soltara.slideshow.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.media.SettingsStore;

import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videoeffect.slideshow.videomaker.love.R;

public class ExitPreviewDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
    /**
     * Read only in setupLayout to look up the premium preference.
     */
    private Context context;

    private ExitListener listener;

    public interface ExitListener {
        void onSaveAndExit();
        void onExit();
    }

    public ExitPreviewDialog(Context context, ExitListener listener) {
        super(context);
        this.listener = listener;
        // Assigned before setupLayout runs, because setupLayout reads it; with the order reversed
        // it would still be null at that point.
        this.context = context;
        setupLayout();
    }

    private void setupLayout() {
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_preview, null);

        // Bind Save Button
        view.findViewById(R.id.btn_save_exit).setOnClickListener(v -> {
            // The listener is called with no null check, so the constructor must receive a
            // non-null listener. The callback runs before the sheet closes.
            listener.onSaveAndExit();
            dismiss();
        });
        // Bind Exit Button
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            listener.onExit();
            dismiss();
        });
        // Bind Cancel
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        UnifiedNativeAdView unifiedNativeAdView = view.findViewById(R.id.ad_view);
        // Show the first loaded native ad unless the user is premium
        if (!SettingsStore.getBoolean(context, "pref_premium", false) && NativeAdManager.getInstance().getNativeAds().size() > 0)
        {
            // Only the ad at index 0 is ever used; the size check just above guarantees that index
            // exists.
            populateNativeAd(NativeAdManager.getInstance().getNativeAd(0), unifiedNativeAdView);
        } else
        {
            // Hides the slot for premium users and whenever no ad is held, so no empty frame is
            // left.
            view.findViewById(R.id.ad_view).setVisibility(View.GONE);
        }

        // The view is set only after all buttons and the ad slot are bound, so the sheet first
        // appears in its final state.
        setContentView(view);
    }

    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView)
    {
        // Made visible explicitly because the else branch in setupLayout is the only other place
        // that sets this view's visibility.
        unifiedNativeAdView.setVisibility(View.VISIBLE);
        MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
        unifiedNativeAdView.setMediaView(mediaView);
        // CENTER_CROP fills the whole media area and crops the edges instead of letterboxing.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        unifiedNativeAdView.setHeadlineView( unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setCallToActionView( unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView( unifiedNativeAdView.findViewById(R.id.ad_icon));
        unifiedNativeAdView.setStarRatingView( unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setAdvertiserView( unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon is optional in a native ad; without one the icon view is removed from layout so
        // it takes no space.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable( icon.getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        } else {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        }
        // Rating and advertiser share space: a rating shows the stars and removes the advertiser
        // line. With neither, the advertiser view goes INVISIBLE rather than GONE, so the row
        // keeps its height.
        if (nativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.GONE);
        }
        // Called last, after every asset view is registered and filled, so the ad object is bound
        // to the finished view.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }
}
