package app.media;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options with the app's presets for thumbnails and previews.
 */
public class ImageOptions extends RequestOptions {

    /**
     * Fills the target view, cropping the image's overflow.
     */
    public ImageOptions withDefaults() {
        // The casts rely on Glide returning this object or a clone of it, so the class stays
        // ImageOptions.
        return (ImageOptions) centerCrop();
    }

    /**
     * Loads the image at width x height pixels.
     */
    public ImageOptions resize(int width, int height) {
        return (ImageOptions) override(width, height);
    }
}
