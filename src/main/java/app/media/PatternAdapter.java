/*
 * Shows two pattern thumbnails in each row: the first and second lists give the asset file names
 * at the same index.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;

/**
 * The list fields hold the caller's lists themselves, not copies.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {
  private Context context;
  /**
   * These initial empty lists are always replaced by the constructor arguments.
   */
  private ArrayList<String> listFirstImage = new ArrayList<>();
  private ArrayList<String> listSecondImage = new ArrayList<>();
  /**
   * This is optional; with no listener set, clicks on the images do nothing.
   */
  private OnPatternClickListener itemClickListener = null;

  public class PatternViewHolder extends RecyclerView.ViewHolder {
    private ImageView firstImage;
    private ImageView secondImage;

    public PatternViewHolder(View view) {
      super(view);
      firstImage = view.findViewById(R.id.img_pattern_1);
      secondImage = view.findViewById(R.id.img_pattern_2);
    }
  }

  public PatternAdapter(Context context, ArrayList<String> first, ArrayList<String> second) {
    this.context = context;
    this.listFirstImage = first;
    this.listSecondImage = second;
  }

  /**
   * Returns this, so it can be chained right after the constructor.
   */
  public PatternAdapter setListener(OnPatternClickListener l) {
    this.itemClickListener = l;
    return this;
  }

  @Override
  public void onBindViewHolder(PatternViewHolder holder, int position) {
    Glide.with(this.context)
        .asBitmap()
        .load("file:///android_asset/" + listFirstImage.get(position))
        .transform(
            new CenterCrop(),
            new RoundedCorners(7))
        .into(holder.firstImage);
    Glide.with(this.context)
        .asBitmap()
        .load("file:///android_asset/" + listSecondImage.get(position))
        .transform(
            new CenterCrop(),
            new RoundedCorners(7))
        .into(holder.secondImage);

    // The names are copied into final locals so the anonymous click handlers can capture the
    // values for this row. The listener gets the plain name, without the asset prefix.
    final String firstImageNameFinal = listFirstImage.get(position);
    final String nameFinal = listSecondImage.get(position);

    holder.firstImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener!=null)
        {
          itemClickListener.onPatternClick(firstImageNameFinal);
        }
      }
    });

    holder.secondImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener!=null)
        {
          itemClickListener.onPatternClick(nameFinal);
        }
      }
    });
  }

  @Override
  public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.pattern_item, parent, false);
    return new PatternViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    // The count comes only from the first list, so the second list must be at least as long, or
    // binding throws IndexOutOfBoundsException.
    return listFirstImage.size();
  }
}
