package cz.dorvezo.libsoftphone.filestorage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Names of files behind uris.
 */
public class FileUtil {
    /** The file's display name from its provider, else the last segment of the uri. */
    public static String getFileNameFromUri(Context context, Uri uri) {
        // A provider may return no row or a null name; either case falls through to the uri's
        // path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // Not a content uri, or its provider has no names: the uri names the file.
        }
        String segment = uri.getLastPathSegment();
        // A uri without a path gives "", never null.
        return segment != null ? segment : "";
    }
}
