/*
 * Loads the avatar of each party of an event stream through the image loader and reports all of
 * them at once. load sizes the result array and the pending count to the party count, then starts
 * one load per party. Each callback fills its own slot and decrements the count, and the listener
 * fires when the count reaches zero.
 */
package cz.dorvezo.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.event.EventStream;

/**
 * Loads the avatars of an event stream's parties, one drawable per party (null where a party has
 * none), and reports them together once all have loaded.
 */
class EventStreamDrawableLoader {
    private final EventStream mStream;
    private final ImageLoader mLoader;
    private final ImageLoader.DrawablesLoadListener mListener;
    private Drawable[] mDrawables;
    private int mPending;

    EventStreamDrawableLoader(EventStream stream, ImageLoader loader, ImageLoader.DrawablesLoadListener listener) {
        mStream = stream;
        mLoader = loader;
        mListener = listener;
    }

    void load() {
        mDrawables = new Drawable[mStream.parties.length];
        mPending = mDrawables.length;
        // With no parties the loop does nothing and no callback would come, so the empty array is
        // reported here directly.
        if (mPending == 0) {
            mListener.onDrawablesLoadingFinished(mDrawables);
        }
        for (int i = 0; i < mDrawables.length; i++) {
            final int index = i;
            mLoader.loadStreamPartyAvatar(mStream.parties[i], false, bitmap -> onLoaded(index, bitmap));
        }
    }

    private void onLoaded(int index, Bitmap bitmap) {
        mDrawables[index] = bitmap != null ? new BitmapDrawable(AndroidUtil.getResources(), bitmap) : null;
        if (--mPending == 0) {
            mListener.onDrawablesLoadingFinished(mDrawables);
        }
    }
}
