package app.media;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.BuildCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.resources.MaterialResources;
import com.videoeffect.slideshow.videomaker.love.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TextAppearance {
    private static final String LOG_TAG = "TextAppearance";

    /**
     * Values follow the android:typeface enum; 0 (normal) and any unknown value fall to the
     * default branch in resolveTypeface.
     */
    private static final int TYPEFACE_SANS = 1;
    private static final int TYPEFACE_SERIF = 2;
    private static final int TYPEFACE_MONOSPACE = 3;

    public final int textStyle;
    public final int typefaceIndex;

    @Nullable
    public final ColorStateList textColor;
    @Nullable
    public final ColorStateList textColorHint;
    @Nullable
    public final ColorStateList textColorLink;
    public final float textSize;
    @Nullable
    public final String fontFamily;


    /**
     * The shadow color.
     */
    @Nullable
    public final ColorStateList shadowColor;

    /**
     * The horizontal offset of the shadow.
     */
    public final float shadowDx;

    /**
     * The vertical offset of the shadow.
     */
    public final float shadowDy;

    /**
     * The blur radius of the shadow.
     */
    public final float shadowRadius;

    /**
     * Whether to treat the text as all capitals.
     */
    public final boolean allCaps;
    @androidx.annotation.FontRes
    private final int fontResId;
    /**
     * Set once a load attempt has finished, whether or not it succeeded; later calls reuse
     * typeface instead of loading again.
     */
    private boolean fontResolved = false;
    private Typeface typeface;


    /**
     * Loads the text appearance from the specified text appearance resource.
     *
     * @param context          the Context the text appearance resource belongs to
     * @param textAppearanceId the resource identifier of the text appearance style
     */
    public TextAppearance(@NonNull Context context, @StyleRes int textAppearanceId) {
        TypedArray appearance =
                context.obtainStyledAttributes(textAppearanceId, R.styleable.TextAppearance);

        textSize = appearance.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        textColor = MaterialResources.getColorStateList(context, appearance, R.styleable.TextAppearance_android_textColor);
        textColorHint = MaterialResources.getColorStateList(context, appearance, R.styleable.TextAppearance_android_textColorHint);
        textColorLink = MaterialResources.getColorStateList(context, appearance, R.styleable.TextAppearance_android_textColorLink);
        textStyle = appearance.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        // Sans serif is used when the style sets no typeface.
        typefaceIndex = appearance.getInt(R.styleable.TextAppearance_android_typeface, TYPEFACE_SANS);

        final int fontFamilyIndex = AttributeReader.readFontFamilyIndex(appearance,
                R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);
        // The same index yields both a font resource id and a family name; fontResId stays 0 when
        // the attribute is a plain name, which makes fetchFont skip loading.
        fontResId = appearance.getResourceId(fontFamilyIndex, 0);
        fontFamily = appearance.getString(fontFamilyIndex);

        allCaps = appearance.getBoolean(R.styleable.TextAppearance_textAllCaps, false);

        shadowColor = MaterialResources.getColorStateList(context, appearance, R.styleable.TextAppearance_android_shadowColor);
        shadowDx = appearance.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        shadowDy = appearance.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        shadowRadius = appearance.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);

        // All reads must happen before this, because the TypedArray cannot be used after
        // recycling.
        appearance.recycle();
    }

    // Resolve the font in this order: font family name, then the typeface attribute, both with the text style.
    private void resolveTypeface() {
        // A font already loaded into typeface is kept; the fallbacks only fill an empty slot.
        if (this.typeface == null) {
            // Try the font family name.
            if (this.fontFamily != null) {
                this.typeface = Typeface.create(this.fontFamily, this.textStyle);
            }
        }
        if (this.typeface == null) {
            // Fall back to the typeface attribute.
            switch (this.typefaceIndex) {
                case TYPEFACE_SANS:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case TYPEFACE_SERIF:
                    this.typeface = Typeface.SERIF;
                    break;
                case TYPEFACE_MONOSPACE:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            // Applies textStyle to the generic face, so a bold style yields a bold sans serif
            // rather than the plain one.
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    /**
     * Applies the font of this appearance to the provided {@link TextPaint}.
     * <p>
     * Note that in the event a font fails to load, the textStyle attribute will be applied as
     * a fallback.
     *
     * @param context  of the text which is about to have this appearance applied
     * @param tp       to have this appearance applied to
     * @param callback to be called when Typeface is loaded
     */
    public void applyFont(@NonNull Context context, @NonNull TextPaint tp, @NonNull FontCallback callback) {
        // On O and later the font is loaded synchronously. Earlier versions paint the fallback now
        // and repaint from the callback.
        if (BuildCompat.isAtLeastO()) applyToPaint(tp, this.loadTypeface(context));
        else applyFontAsync(context, tp, callback);
    }

    /**
     * Loads the font family specified by this {@link TextAppearance}. If the font resource
     * cannot be loaded, the typeface is resolved from the font family name or the typeface
     * attribute, with the text style applied. The result is cached.
     *
     * @param context to load the Typeface
     * @return the loaded or fallback Typeface
     */
    @NonNull
    @androidx.annotation.VisibleForTesting
    public Typeface loadTypeface(@NonNull Context context) {
        // A finished attempt is cached, including one that ended in a fallback, so a failed
        // resource is not retried.
        if (fontResolved) return this.typeface;
        // Restricted contexts skip resource loading and go straight to the fallbacks.
        if (!context.isRestricted()) {
            try {
                this.typeface = ResourcesCompat.getFont(context, this.fontResId);
                // textStyle is applied on top of the loaded font. A null result leaves typeface
                // empty for resolveTypeface.
                if (this.typeface != null)
                    this.typeface = Typeface.create(this.typeface, this.textStyle);
            } catch (UnsupportedOperationException
                    | Resources.NotFoundException e) {
                // No loadable font resource; fall back below.
            } catch (Exception e) {
                Log.d(LOG_TAG, "Error loading font " + this.fontFamily, e);
            }
        }
        // Runs after every outcome of the load, so a failed or skipped load still returns a
        // fallback face.
        resolveTypeface();
        fontResolved = true;
        return this.typeface;
    }

    /**
     * Applies the currently resolved typeface to the paint, then fetches the font and applies
     * it again once the {@code callback} is notified.
     *
     * @param context  of the text which is about to have this appearance applied
     * @param tp       to have this appearance applied to
     * @param callback to be called when Typeface is loaded
     * @see #applyFont(Context, TextPaint, FontCallback)
     */
    public void applyFontAsync(@NonNull Context context, @NonNull TextPaint tp, @NonNull FontCallback callback) {
        // Text is drawn with the fallback right away. getTypeface does not mark the font resolved,
        // so fetchFont still loads it.
        applyToPaint(tp, this.getTypeface());
        fetchFont(context, new FontCallback() {
            @Override
            public void onTypefaceLoaded(@NonNull Typeface typeface, boolean fromCache) {
                applyToPaint(tp, typeface);
                callback.onTypefaceLoaded(typeface, fromCache);
            }

            @Override
            public void onFailure(int reason) {
                callback.onFailure(reason);
            }
        });
    }

    /**
     * Fetches the font for this {@link TextAppearance}. If the font is already resolved or no
     * font resource is set, the {@code fontCallback} is called right away with the resolved
     * typeface. Otherwise the font is requested and the callback is notified when it has been
     * retrieved or has failed. Before the callback receives a loaded font, this TextAppearance
     * is updated to hold it.
     *
     * @param context      to load the Typeface
     * @param fontCallback to be called when Typeface is loaded
     */
    public void fetchFont(@NonNull Context context, @NonNull final FontCallback fontCallback) {
        // On O and later loadTypeface marks the font resolved, so the callback below fires at once
        // with fromCache true.
        if (BuildCompat.isAtLeastO())
            this.loadTypeface(context);
        else resolveTypeface();

        // Without a font resource there is nothing to fetch, and the fallback from resolveTypeface
        // is final.
        if (fontResId == 0) fontResolved = true;
        if (fontResolved) {
            fontCallback.onTypefaceLoaded(this.typeface, true);
            return;
        }

        try {
            ResourcesCompat.getFont(context, fontResId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrieved(@NonNull Typeface typeface) {
                    // Replaces the fallback with the loaded, styled font before the caller is
                    // notified.
                    TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
                    fontResolved = true;
                    fontCallback.onTypefaceLoaded(TextAppearance.this.typeface, false);
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    // Failure also ends the attempt; typeface keeps the fallback and no retry
                    // happens.
                    fontResolved = true;
                    fontCallback.onFailure(reason);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            // The font resource does not exist.
            fontResolved = true;
            fontCallback.onFailure(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error loading font " + this.fontFamily, e);
            // Any other error is logged and reported as a failure, and the fallback stays in
            // place.
            fontResolved = true;
            fontCallback.onFailure(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Applies styles in this TextAppearance to the given TextPaint and given Typeface.
     * This is called by applyFont and applyFontAsync with the appropriate typeface.
     *
     * @param tp       to have this style applied
     * @param typeface to be set to the TextPaint
     */
    public void applyToPaint(@NonNull TextPaint tp, @NonNull Typeface typeface) {
        tp.setTypeface(typeface);
        // Only styles the face lacks are faked. Example: textStyle BOLD_ITALIC (3) on a face whose
        // style is BOLD (1) gives 3 & ~1 = 2, so italic is faked by skew and bold is not.
        final int fake = this.textStyle & ~typeface.getStyle();
        tp.setFakeBoldText((fake & Typeface.BOLD) != 0);
        // -0.25 is the conventional skew for synthetic italic.
        tp.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0);
        tp.setTextSize(this.textSize);
    }

    /**
     * Applies styles in this TextAppearance to the given TextPaint.
     *
     * @param context  of the text which is about to have this appearance applied
     * @param tv       the paint to apply the styles to
     * @param callback to be called when Typeface is loaded
     */
    public void updateDrawState(@NonNull Context context, @NonNull TextPaint tv, @NonNull FontCallback callback) {
        applyFont(context, tv, callback);

        // The color is chosen for the paint's drawableState. Without textColor the text is black.
        tv.setColor(textColor != null ? textColor.getColorForState(tv.drawableState,
                textColor.getDefaultColor()) : Color.BLACK);
        // A missing shadowColor gives a transparent shadow, which draws nothing.
        tv.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor != null ? shadowColor.getColorForState(tv.drawableState,
                shadowColor.getDefaultColor()) : Color.TRANSPARENT);
    }

    /**
     * Returns the typeface, resolving it by font family name or typeface attribute if necessary.
     *
     * @return the typeface
     */
    public Typeface getTypeface() {
        resolveTypeface();
        return this.typeface;
    }
}
