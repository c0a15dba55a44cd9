package cz.dorvezo.softphone.quickdial;

/**
 * An item of the quick-dial tab; its picture is the stored file with the id and extension.
 */
public class QuickDialItem {
    private final String mFileId;
    private final String mFileExt;

    /**
     * Both parts are kept as given; neither is checked for null or empty.
     */
    public QuickDialItem(String fileId, String fileExt) {
        mFileId = fileId;
        mFileExt = fileExt;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getFileExt() {
        return mFileExt;
    }
}
