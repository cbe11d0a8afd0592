/*
 * Holds the title text view found in each font grid cell, so an adapter can set the label without
 * repeated view lookups.
 */
package app.media;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

final class FontViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView;

    FontViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitle);
    }
}
