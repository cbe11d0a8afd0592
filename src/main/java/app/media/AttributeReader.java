package app.media;

import android.content.res.TypedArray;

import androidx.annotation.StyleableRes;

/**
 * Reads attributes of a style whose value may stand under one of two attributes.
 */
final class AttributeReader {
    private AttributeReader() {
    }

    /**
     * Returns attributeIndex when the attributes hold a value for it, else fallbackAttributeIndex:
     * so app:fontFamily wins over android:fontFamily when both are set.
     */
    @StyleableRes
    static int readFontFamilyIndex(TypedArray attributes, @StyleableRes int attributeIndex, @StyleableRes int fallbackAttributeIndex) {
        // If neither attribute is set, the fallback index is still returned, so reading it gives
        // the caller's default value.
        if (attributes.hasValue(attributeIndex)) {
            return attributeIndex;
        }
        return fallbackAttributeIndex;
    }
}
