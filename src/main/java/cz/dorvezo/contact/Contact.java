package cz.dorvezo.contact;

import cz.dorvezo.ali.Json;

import java.io.File;

/**
 * A contact as the core describes it.
 */
public class Contact {
    private final Json.Dict mDict;

    public Contact(Json.Dict dict) {
        mDict = dict;
    }

    /** The contact's photo, or null when it has none. */
    public File getPhotoPath() {
        Object path = mDict.get("photo");
        // A "photo" value that is not a string throws ClassCastException.
        return path != null ? new File((String) path) : null;
    }

    /** The contact's photo in full size; the photo when there is no larger one. */
    public File getLargePhotoPath() {
        Object path = mDict.get("largePhoto");
        // Falls back to the small photo, so the result is null only when neither is set.
        return path != null ? new File((String) path) : getPhotoPath();
    }
}
