package cz.dorvezo.libsoftphone.internal;

/**
 * The kind of a stored file, from the top-level type of its MIME type.
 */
public enum MediaType {
    IMAGE, AUDIO, VIDEO, APPLICATION;

    /** Files that are neither images, audio nor video are stored as APPLICATION files. */
    public static MediaType fromMimeType(String mimeType) {
        if (mimeType != null) {
            for (MediaType type : values()) {
                // APPLICATION is skipped, so "application/..." falls to the default. The match
                // needs the slash and is case-sensitive: "audio/ogg" gives AUDIO, "Audio/ogg"
                // gives APPLICATION.
                if (type != APPLICATION && mimeType.startsWith(type.name().toLowerCase() + "/")) {
                    return type;
                }
            }
        }
        return APPLICATION;
    }
}
