/*
 * Supplies inset geometry for Material alert dialog backgrounds. readBackgroundInsets resolves
 * four inset sizes from the MaterialAlertDialog style, falling back to library dimension
 * resources, and maps start and end to left and right for the current layout direction.
 * insetDrawable then wraps a background drawable using that Rect. Both methods are static and keep
 * no state.
 */
package app.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DialogInsets {
    private DialogInsets() {
    }


    /**
     * Applies the Rect's sides as pixel insets in the order left, top, right, bottom; a null
     * drawable is passed straight on to InsetDrawable.
     */
    @NonNull
    public static InsetDrawable insetDrawable(@Nullable Drawable drawable,
                                              @NonNull Rect backgroundInsets) {
        return new InsetDrawable(
                drawable,
                backgroundInsets.left,
                backgroundInsets.top,
                backgroundInsets.right,
                backgroundInsets.bottom
        );
    }


    @NonNull
    public static Rect readBackgroundInsets(
            @NonNull Context context,
            @AttrRes int defaultStyleAttr,
            int defaultStyleRes) {
        // With no attrs set, values can come only from the theme attribute defaultStyleAttr or
        // from the fallback style defaultStyleRes.
        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        null /* attrs */,
                        R.styleable.MaterialAlertDialog,
                        defaultStyleAttr,
                        defaultStyleRes);

        // Each inset falls back to its library dimension when the style leaves it unset.
        int backgroundInsetStart =
                attributes.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetStart,
                        context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start));
        int backgroundInsetTop =
                attributes.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetTop,
                        context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_top));
        int backgroundInsetEnd =
                attributes.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetEnd,
                        context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_end));
        int backgroundInsetBottom =
                attributes.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetBottom,
                        context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_bottom));

        // Recycled only after all four reads; the TypedArray must not be read after this point.
        attributes.recycle();
        int left;
        int right;
        // Layout direction is read only from API 17 onward, so older devices use left-to-right. In
        // RTL the sides swap: a start of 24 px and an end of 16 px give left 16 and right 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL) {
            left = backgroundInsetEnd;
            right = backgroundInsetStart;
        } else {
            left = backgroundInsetStart;
            right = backgroundInsetEnd;
        }

        return new Rect(left, backgroundInsetTop, right, backgroundInsetBottom);
    }
}
