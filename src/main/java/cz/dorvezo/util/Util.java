package cz.dorvezo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers for handing the app's content to other apps.
 */
public class Util {
    /**
     * Opens the share chooser for a file; the extra intents are offered before the other apps.
     */
    public static void shareFile(Activity activity, Uri uri, String title, String mimeType, String subject,
                                 String[] emails, Intent[] extraIntents) {
        // The read grant lets the receiving app open the uri.
        share(activity, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), title, mimeType, subject, emails, extraIntents);
    }

    /**
     * Opens the share chooser for a text; the extra intents are offered before the other apps.
     */
    public static void shareFile(Activity activity, String text, String title, String mimeType, String subject,
                                 String[] emails, Intent[] extraIntents) {
        share(activity, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text), title, mimeType, subject,
                emails, extraIntents);
    }

    private static void share(Activity activity, Intent intent, String title, String mimeType, String subject,
                              String[] emails, Intent[] extraIntents) {
        // The MIME type decides which apps the chooser lists.
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // EXTRA_EMAIL is left out when no addresses are given.
        if (emails != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
        }
        // Type and extras go on the inner intent before it is wrapped, since the chooser is what
        // starts.
        Intent chooser = Intent.createChooser(intent, title);
        if (extraIntents != null) {
            // EXTRA_INITIAL_INTENTS places these entries ahead of the matched apps.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }
        activity.startActivity(chooser);
    }
}
