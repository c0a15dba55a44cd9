package cz.dorvezo.libsoftphone.filestorage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.MediaType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files: cached files handed to other apps through the app's FileProvider, and files
 * the user saves to the shared storage folder of their media type.
 */
public class FileStorageManager {
    private static final Log LOG = new Log(FileStorageManager.class);
    /**
     * One shared instance; it keeps no state and reads the context at each call.
     */
    private static final FileStorageManager sInstance = new FileStorageManager();

    public static FileStorageManager get() {
        return sInstance;
    }

    private static Context context() {
        return AndroidUtil.getContext();
    }

    /** Writes the bytes to the cache under the name; returns their shareable uri, or null. */
    public Uri saveToCache(byte[] data, String fileName) {
        // A cached file of the same name is overwritten.
        File file = new File(context().getCacheDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LOG.warning("Cannot write %s to the cache: %s", fileName, e);
            return null;
        }
        // The authority must match the FileProvider declared as the package name plus
        // ".fileprovider". getUriForFile throws for a file outside that provider's configured
        // paths.
        return FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider", file);
    }

    /** The shareable uri of a file in the app's cache, or null for no file. */
    public Uri getUri(File file) {
        return file != null ? FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider", file) : null;
    }

    public InputStream getInputStream(Uri uri) {
        try {
            // A missing or unreadable uri gives null instead of throwing.
            return context().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Copies the content of the uri to the storage folder of its media type under the name.
     *
     * @return the saved file, or null when it could not be saved
     */
    public Object save(Uri uri, String fileName, int storage, int flags) {
        // A null or unrecognised MIME type files the content as APPLICATION, in the Documents
        // folder.
        MediaType type = MediaType.fromMimeType(context().getContentResolver().getType(uri));
        File file = new File(getStorageDirectory(storage, type, flags), fileName);
        try (InputStream in = getInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            LOG.warning("Cannot save %s: %s", fileName, e);
            return null;
        }
    }

    /**
     * The shared folder for files of the type, created when missing. The storage area and flags
     * of the native core's storage select nothing here: the app has one folder per type.
     */
    public String getStorageDirectory(int storage, MediaType type, int flags) {
        String folder;
        switch (type) {
            case IMAGE: folder = Environment.DIRECTORY_PICTURES; break;
            case AUDIO: folder = Environment.DIRECTORY_MUSIC; break;
            case VIDEO: folder = Environment.DIRECTORY_MOVIES; break;
            default: folder = Environment.DIRECTORY_DOCUMENTS; break;
        }
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        // The result of mkdirs is ignored, because it is also false for a folder that already
        // exists. A folder that cannot be made shows up when the file is written.
        dir.mkdirs();
        return dir.getPath();
    }
}
