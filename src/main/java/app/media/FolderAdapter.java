/*
 * Shows folders in a RecyclerView, each row with the folder name, its image count and a thumbnail
 * of its first image. Positions 1, 6, 11 and so on use an ad layout that also fills a native ad
 * unless the premium preference is set. A full copy of the folders is kept beside the displayed
 * list, and filter rebuilds the displayed list from it by case-insensitive name match. Row clicks
 * go to the FolderClickListener.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdProvider;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_AD = 1;

    public interface FolderClickListener {
        public void onFolderClick(Folder folder);
    }

    class FolderHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView pathText;

        FolderHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.folder_thumbnail);
            nameText = itemView.findViewById(R.id.folder_name);
            pathText = itemView.findViewById(R.id.folder_path);
        }
    }

    /**
     * Extends FolderHolder because onBindViewHolder sets folder fields on every holder, so the ad
     * layout needs the folder views too.
     */
    class AdHolder extends FolderHolder {
        UnifiedNativeAdView adView;

        AdHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    private Context context;
    private List<Folder> folders;
    private FolderClickListener listener;
    private List<Folder> allFolders;
    private ImageOptions requestOptions;
    /**
     * Taken once at construction; binding picks an ad from it by position.
     */
    private List<UnifiedNativeAd> nativeAds;

    public FolderAdapter(Context context, List<Folder> folders, FolderClickListener listener) {
        this.context = context;
        this.folders = folders;
        this.allFolders = new ArrayList<>();
        this.allFolders.addAll(folders);
        this.listener = listener;
        // Thumbnails are loaded at 200 by 200.
        requestOptions = new ImageOptions().withDefaults().resize(200, 200);
        nativeAds = NativeAdProvider.getInstance().getNativeAds();
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            View folderView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_ads, parent, false);
            return new AdHolder(folderView);
        }
        View folderView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_folder, parent, false);
        return new FolderHolder(folderView);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Read on every bind, so a change to the preference shows on the next bind.
        boolean enableAds = !SettingsStore.getBoolean(context, "pref_premium", false);

        if (enableAds && viewType == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            UnifiedNativeAd nativeAd;
            // Ads repeat cyclically, e.g. position 6 with three ads gives index 6 % 3 = 0.
            nativeAd = nativeAds.get(position % nativeAds.size());
            populateNativeAdView(nativeAd, ((AdHolder) holder).adView);
        } else if (viewType == VIEW_TYPE_AD) {
            ((AdHolder) holder).adView.setVisibility(View.GONE);
        }

        // Ad rows index into folders like any other row, so an ad row also shows the folder at its
        // position.
        Folder folder = folders.get(position);
        holder.nameText.setText(folder.name);
        // The image count is shown in the path field, and a null image list shows "0".
        holder.pathText.setText(folder.images == null ? "0" : ("" + folder.images.size()));
        // A null model is passed when the folder has no images.
        Glide.with(context)
                .load(folder.images == null || folder.images.isEmpty() ? null : folder.images.get(0).path)
                .apply(requestOptions)
                .into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> listener.onFolderClick(folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position with remainder 1 modulo 5 is an ad row, e.g. 1, 6, 11; the item count
        // still equals the folder count.
        if ((position % 5) == 1) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_FOLDER;
    }

    public void filter(String q) {
        // A single-space query leaves the list unchanged; an empty query matches every folder,
        // since any name contains the empty string.
        if (q.equals(" "))
            return;
        // folders is the list passed to the constructor, so the caller's list is rewritten too;
        // allFolders keeps the full set.
        folders.clear();
        String query = q.toLowerCase();
        for (Folder folder : allFolders) {
            if (folder.name.toLowerCase().contains(query)) {
                folders.add(folder);
            }
        }
        notifyDataSetChanged();
    }

    public void setFolders(List<Folder> folders) {
        // Only the full set changes; the displayed list stays as it is until the next filter call.
        allFolders.clear();
        allFolders.addAll(folders);
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        // Each asset view is registered with the ad view before it is filled.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // Without an icon the image is cleared but its visibility is left as set before.
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // At most one of star rating and advertiser is shown: the rating if present, else the
        // advertiser if present.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // Called after all asset views are filled.
        adView.setNativeAd(nativeAd);
    }
}
