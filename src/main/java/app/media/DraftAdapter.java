/*
 * A RecyclerView adapter that shows each draft as a row with its creation time, duration and a
 * Glide-loaded thumbnail, and uses its own layout for native ad rows. Item count and positions
 * come straight from the drafts list. Ad rows also take the draft at their index. A long press
 * turns on selection mode. After that, taps toggle a row's selected state instead of opening it,
 * and the DraftClickListener gets every click, delete and selection. Selection is held in two
 * places that toggleSelection keeps in step: each Draft's selected flag and the selectedItems
 * list.
 */
package app.media;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdProvider;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftViewHolder> {
    /**
     * Held by reference, not copied. Every position is a direct index into this list, and its size
     * is the item count.
     */
    private List<Draft> drafts;

    private Context context;
    private final SimpleDateFormat dateFormat;
    private ImageOptions imageOptions;
    /**
     * Fetched once, at construction, from the NativeAdProvider singleton. Ads added to the
     * provider later are not seen here.
     */
    private List<UnifiedNativeAd> adList;
    private DraftClickListener listener;
    /**
     * Holds the same drafts whose selected flag is true when filled by toggleSelection. selectAll
     * and clearSelection also change it.
     */
    private List<Draft> selectedItems = new ArrayList<>();
    /**
     * Decides whether a row shows the delete button or the checkbox. The change only appears once
     * a row is bound again.
     */
    private boolean selectionMode = false;

    public DraftAdapter(Context context, List<Draft> drafts, DraftClickListener listener) {
        this.context = context;
        this.drafts = drafts;
        this.listener = listener;
        imageOptions = new ImageOptions().resize(300, 300).withDefaults();
        // Gives a two-digit day and month, a four-digit year, three spaces, then 24-hour time.
        // Locale.US keeps the digit form fixed whatever the device locale.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy   HH:mm", Locale.US);
        this.adList = NativeAdProvider.getInstance().getNativeAds();
    }

    @NonNull
    @Override
    public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType. AdViewHolder extends DraftViewHolder, so
        // onBindViewHolder can bind draft fields into either kind of row.
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft, parent, false);
            return new DraftViewHolder(view);
        }
    }

    private static final int VIEW_TYPE_DRAFT = 0;
    private static final int VIEW_TYPE_AD = 1;

    // every fifth row, starting at position 1, is an ad row
    @Override
    public int getItemViewType(int position) {
        // For example, in a list of 12 drafts, positions 1, 6 and 11 are ad rows, and positions 0,
        // 2 to 5 and 7 to 10 are draft rows.
        if (position % 5 == 1) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_DRAFT;
    }

    @Override
    public void onBindViewHolder(@NonNull DraftViewHolder holder, int position) {
        // The premium preference is read again on every bind. When it is true, ad rows keep the ad
        // layout but get no ad content.
        if (!SettingsStore.getBoolean(context, "pref_premium", false)) {
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_AD && !adList.isEmpty()) {
                // The cast holds because onCreateViewHolder builds an AdViewHolder for every
                // VIEW_TYPE_AD row. Ads are reused by position modulo the ad count: with 3 ads,
                // position 1 gets ad 1, position 6 gets ad 0 and position 11 gets ad 2.
                UnifiedNativeAd nativeAd = adList.get(position % adList.size());
                UnifiedNativeAdView adView = ((AdViewHolder) holder).adView;
                populateAdView(nativeAd, adView);
            }
        }
        // Runs for ad rows too, so the draft at the same index fills the ad layout's thumbnail,
        // duration, title, delete and checkbox views.
        Draft draft = drafts.get(position);

        holder.titleView.setText(dateFormat.format(draft.createdAt));
        holder.durationView.setText(MediaUtils.formatDuration(draft.duration));
        com.bumptech.glide.Glide.with(context)
                .load(draft.path)
                .apply(imageOptions)
                .into(holder.thumbnailView);

        // Both branches set both visibilities, so a recycled row never keeps the mode it was last
        // bound in.
        if (selectionMode) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(draft.selected);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so it stays
            // right after items move without a rebind.
            int absoluteAdapterPosition = holder.getAdapterPosition();
            if (selectionMode) {
                toggleSelection(holder, absoluteAdapterPosition);
                listener.onItemSelected(absoluteAdapterPosition);
            } else {
                listener.onItemClick(absoluteAdapterPosition);
            }
        });

        holder.deleteButton.setOnClickListener(v -> listener.onDeleteClick(holder.getAdapterPosition()));

        // Returning true consumes the long press, so the plain click listener does not also fire.
        // A long press sets selection mode even when it is already on.
        holder.itemView.setOnLongClickListener(v -> {
            selectionMode = true;
            toggleSelection(holder, holder.getAdapterPosition());
            listener.onItemSelected(holder.getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }

    /**
     * Flips the draft's flag and adds it to or removes it from selectedItems, so the list matches
     * the flags. The checkbox is updated directly, without waiting for a rebind.
     */
    private void toggleSelection(DraftViewHolder holder, int position) {
        Draft item = drafts.get(position);
        if (item.selected) {
            selectedItems.remove(item);
            item.selected = false;
        } else {
            item.selected = true;
            selectedItems.add(item);
        }

        holder.checkBox.setChecked(item.selected);

        // notifyDataSetChanged() runs when the checkbox is hidden, meaning the row was bound before
        // selection mode began, or when the last item was deselected.
        if (holder.checkBox.getVisibility() != View.VISIBLE) {
            // A full rebind makes every visible row switch from the delete button to the checkbox.
            notifyDataSetChanged();
        }
        if (getSelectedCount() == 0) {
            // selectionMode stays true here. Only the rows are redrawn, with every checkbox
            // unticked.
            notifyDataSetChanged();
        }
    }

    /**
     * Changes only the flag. Visible rows show the new mode once the caller triggers a rebind.
     */
    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
    }

    /**
     * Replaces the list with every draft but leaves each Draft's selected flag as it was, so bound
     * checkboxes keep their previous state.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(drafts);
    }

    /**
     * Returns the adapter's own list. Changes the caller makes to it also change getSelectedCount.
     */
    public List<Draft> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Resets both the list and every flag. It neither leaves selection mode nor rebinds rows.
     */
    public void clearSelection() {
        selectedItems.clear();
        for (Draft draft : drafts) {
            draft.selected = false;
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Finds each child view once per holder. The ad layout is searched for the same ids, because
     * AdViewHolder runs this constructor.
     */
    class DraftViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView durationView;
        TextView titleView;
        View deleteButton;
        CheckBox checkBox;

        DraftViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.video_thumbnail);
            durationView = itemView.findViewById(R.id.video_duration);
            titleView = itemView.findViewById(R.id.draft_title);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    class AdViewHolder extends DraftViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.ad_view);

        }
    }

    /**
     * Every callback receives the adapter position read at the moment of the event.
     */
    public interface DraftClickListener {
        void onItemClick(int position);

        void onDeleteClick(int position);

        void onItemSelected(int adapterPosition);
    }

    /**
     * Registers the asset views with the ad view first and fills them after. setNativeAd comes
     * last, once the headline, action, icon, rating and advertiser views are all assigned.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // Star rating and advertiser are shown alternately. A rating hides the advertiser, and
        // without one the advertiser shows only if getAdvertiser() is non-null.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);
    }

}
