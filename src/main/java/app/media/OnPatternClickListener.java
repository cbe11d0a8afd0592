package app.media;

/**
 * Told which pattern of a PatternAdapter row was tapped.
 */
public interface OnPatternClickListener {
    /**
     * Receives the asset name of the pattern that was tapped.
     */
    void onPatternClick(String assetName);
}
