package app.media;

import android.content.Context;

/**
 * Converts dp to pixels, rounded to the nearest pixel.
 */
public class DensityUtils {
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds; e.g. 10 dp at density 1.5 gives 15 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
