package com.bsoft.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's app helpers (com.bsoft.core, not public): plain intents to share the
 * app, send feedback by e-mail and open the app's store page.
 */
public final class AppUtils {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    private AppUtils() {
    }

    public static void shareApp(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + STORE_URL + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, appName));
    }

    /**
     * Opens a mail app on a new message with the given subject; the user picks the recipient.
     */
    public static void sendFeedback(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(STORE_URL + context.getPackageName())));
    }
}
