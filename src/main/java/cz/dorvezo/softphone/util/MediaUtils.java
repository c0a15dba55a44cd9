package cz.dorvezo.softphone.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.filestorage.FileUtil;

import java.io.File;

/**
 * MIME types of media files.
 */
public class MediaUtils {
    /** The MIME type of the file's extension, or null. */
    public static String getMimeType(File file) {
        return fromName(file.getName());
    }

    /** The type its provider gives, else the one of the file name's extension. */
    public static String getMimeType(Uri uri) {
        String type = AndroidUtil.getContext().getContentResolver().getType(uri);
        // The provider's type wins; the file name's extension is only the fallback.
        return type != null ? type : fromName(FileUtil.getFileNameFromUri(AndroidUtil.getContext(), uri));
    }

    private static String fromName(String name) {
        // Lowercased because MimeTypeMap matches lowercase: "photo.JPG" gives "jpg". With no dot,
        // lastIndexOf gives -1 and the whole name is taken.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
