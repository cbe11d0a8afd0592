package com.bsoft.core;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.videoeffect.slideshow.videomaker.love.R;

/**
 * Stand-in for the maker's exit dialog (com.bsoft.core, not public): a plain confirm dialog whose
 * Exit button runs the exit callback. It shows no ad.
 */
public final class ExitDialog {
    private final AlertDialog dialog;
    private final boolean premium;

    private ExitDialog(Builder builder) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.context)
                .setTitle(R.string.exit_dialog_title)
                .setMessage(R.string.exit_dialog_message)
                .setPositiveButton(R.string.exit_dialog_exit, (d, which) -> builder.onExit.run())
                .setNegativeButton(R.string.exit_dialog_cancel, null)
                .setCancelable(builder.cancelable);
        if (builder.showRating) {
            dialogBuilder.setNeutralButton(R.string.exit_dialog_rate,
                    (d, which) -> AppUtils.rateApp(builder.context));
        }
        dialog = dialogBuilder.create();
        premium = builder.premium;
    }

    /**
     * Shows the dialog; always returns true (it was shown).
     */
    public boolean showDialog() {
        dialog.show();
        return true;
    }

    /**
     * Declines for premium users (returns false, the caller then finishes itself); otherwise shows
     * the dialog and returns true.
     */
    public boolean tryShowDialog() {
        if (premium) {
            return false;
        }
        return showDialog();
    }

    public static final class Builder {
        private final Context context;
        private final Runnable onExit;
        private boolean cancelable = true;
        private boolean showRating;
        private boolean premium;

        /**
         * The native ad unit is not requested here: the dialog shows no ad.
         */
        public Builder(Context context, String nativeAdUnitId, Runnable onExit) {
            this.context = context;
            this.onExit = onExit;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Adds a Rate button that opens the app's store page.
         */
        public Builder setShowRating(boolean showRating) {
            this.showRating = showRating;
            return this;
        }

        public Builder setPremium(boolean premium) {
            this.premium = premium;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
