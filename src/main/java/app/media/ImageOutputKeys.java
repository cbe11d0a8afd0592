/*
 * Holds string keys naming an output image's title and path.
 */
package app.media;

public class ImageOutputKeys {
    public static final String outputTitleKey = "key_image_output_title";
    public static final String outputPathKey = "key_image_output_path";
}
