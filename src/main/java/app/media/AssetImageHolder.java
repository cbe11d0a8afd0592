/*
 * Shows one image from the app's bundled assets in a list item. The constructor finds the image
 * view and sends its taps through the base holder's select mode. loadAsset has Glide load the
 * asset as a bitmap into that view. Holders of this kind report that they are not selectable.
 */
package app.media;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public class AssetImageHolder extends ViewHolderBase {
    private static final boolean SDK_AT_LEAST_11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public ImageView imageView;

    public AssetImageHolder(@NonNull View itemView) {
        super(itemView);

        imageView = itemView.findViewById(com.soltara.filter.R.id.filter_img_parent);
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select mode is checked at tap time, so a mode switch applies to the next tap
                // without rebinding the holder.
                if (isSelectMode())
                    toggleSelection();
                else openItem();
            }
        });
        itemView.getContext();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (SDK_AT_LEAST_11) {
        }
    }

    public void loadAsset(String assetName) {
        String uri = "file:///android_asset/" + assetName;

        Glide.with(itemView.getContext())
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);

        if (SDK_AT_LEAST_11) {
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
