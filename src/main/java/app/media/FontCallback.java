/*
 * A callback with two outcomes: a loaded Typeface plus whether it came from cache, or an int
 * failure reason.
 */
package app.media;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class FontCallback {

    public abstract void onTypefaceLoaded(Typeface face, boolean fromCache);

    public abstract void onFailure(int reason);

}
