/*
 * Holds the splash screen until two conditions are both met: readyToProceed is true and
 * nativeAdsLoaded has reached REQUIRED_AD_COUNT. Then it replaces itself with Home. Ad callbacks
 * and a timer each set one of the conditions and call navigateToHome, which checks both. Premium
 * users, marked by either of two preferences, skip all ad loading. Each view creation also deletes
 * the file at the stored export path and raises the stored launch count by one.
 */
package com.media.soltara.slideshow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;

import app.media.SettingsStore;

public class SplashFragment extends Fragment {
    /**
     * One loadAds call requests this many native ads, and the loaded count must reach it before
     * leaving the splash.
     */
    private static final int REQUIRED_AD_COUNT = 3;
    private boolean readyToProceed = false;
    private int nativeAdsLoaded = 0;
    private InterstitialAd interstitialAd;

    private void loadNativeAds() {
        AdLoader adLoader = new AdLoader.Builder(requireContext(), getString(R.string.ad_native_id))
                .forUnifiedNativeAd(nativeAd -> {
                    NativeAdManager.getInstance().addAd(nativeAd);
                    // Each delivered ad adds one, so with a target of 3 the first two arrivals do
                    // not navigate and the third does.
                    nativeAdsLoaded++;
                    navigateToHome();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A load failure forces the count to the target, so the splash no longer
                        // waits for the remaining ads.
                        if (nativeAdsLoaded < REQUIRED_AD_COUNT) {
                            nativeAdsLoaded = REQUIRED_AD_COUNT; // buộc qua
                            navigateToHome();
                        }
                    }
                }).build();
        adLoader.loadAds((new AdRequest.Builder()).build(), REQUIRED_AD_COUNT);
    }

    private void navigateToHome() {
        if (!isAdded()) return;
        // A native ad arriving after a failure forced the count can push it past the target;
        // once the splash has been replaced, isAdded above stops any later callback.
        if (readyToProceed && nativeAdsLoaded >= REQUIRED_AD_COUNT) {
            // commitAllowingStateLoss lets the switch to Home go through even if an ad callback
            // arrives after the activity saved its state.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.main_layout, HomeFragment.newInstance())
                    .commitAllowingStateLoss();
            // The interstitial exists only when it was requested below. It is shown on even
            // milliseconds, and only if it has finished loading.
            if (interstitialAd != null && System.currentTimeMillis() % 2 == 0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean isPremium = false;
        // Either preference alone marks the user as premium.
        if (SettingsStore.getBoolean(requireContext(), "pref_premium", false)
                || SettingsStore.getBoolean(requireContext(), "pref_remove_ads", false)) {
            isPremium = true;
        }

        // Xoá file export cũ
        String path = SettingsStore.getString(requireContext(), "pref_video_export_path");
        // With no stored path nothing is deleted; the result of delete is not checked.
        if (path != null) {
            File f = new File(path);
            if (f.exists()) f.delete();
        }

        // The count is read before it is raised at the end, so the check uses earlier launches:
        // with 5 earlier launches the interstitial is requested, with 4 it is not.
        int launchCount = SettingsStore.getLaunchCount(requireContext());

        // Load native nếu cần
        if (!isPremium) {
            loadNativeAds();
        } else {
            // Premium users start at the target, so only readyToProceed gates navigation.
            nativeAdsLoaded = REQUIRED_AD_COUNT;
        }

        // Chỉ show interstitial khi số lần mở app >= 5
        if (!isPremium && launchCount >= 5) {
            interstitialAd = new InterstitialAd(requireContext());
            interstitialAd.setAdUnitId(getString(R.string.ad_full_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // The interstitial outcome, loaded or failed, marks the splash ready either way.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    readyToProceed = true;
                    navigateToHome();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    readyToProceed = true;
                    navigateToHome();
                }
            });
        } else {
            // Without an interstitial the splash is ready at once. A native-ad callback can
            // therefore navigate before the 2000 ms post fires, and the later navigateToHome call
            // is stopped by isAdded.
            readyToProceed = true;
            new Handler().postDelayed(this::navigateToHome, 2000);
        }

        // The raised count is what the next launch compares against 5.
        SettingsStore.setLaunchCount(requireContext(), launchCount + 1);
    }

}
