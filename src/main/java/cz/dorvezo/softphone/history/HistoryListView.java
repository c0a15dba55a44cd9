/*
 * Watches its own scrolling and reports a direction to its one listener, but only when the first
 * visible row changes.
 */
package cz.dorvezo.softphone.history;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The history list; tells its listener which way the user scrolls.
 */
public class HistoryListView extends ListView implements AbsListView.OnScrollListener {
    public interface HistoryViewListener {
        /** @param reverse True while the user scrolls back towards the newest calls, short of the top */
        void onHistoryScrolling(boolean reverse);
    }

    private HistoryViewListener mHistoryViewListener;
    private int mLastFirstVisibleItem;

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own scroll listener; a later setOnScrollListener call would replace it
        // and the reports would stop.
        setOnScrollListener(this);
    }

    public void setHistoryViewListener(HistoryViewListener listener) {
        mHistoryViewListener = listener;
    }

    public int getFirstVisibleItem() {
        return getFirstVisiblePosition();
    }

    public int getVisibleItemCount() {
        // Counts the row views laid out now, which are the visible ones.
        return getChildCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHistoryViewListener != null && firstVisibleItem != mLastFirstVisibleItem) {
            // If the first visible row moves from 5 to 3, true is reported; a move to 0 reports
            // false, as does any move towards older rows.
            mHistoryViewListener.onHistoryScrolling(firstVisibleItem < mLastFirstVisibleItem && firstVisibleItem > 0);
        }
        // This is updated even without a listener, so a listener set later compares against the
        // current row.
        mLastFirstVisibleItem = firstVisibleItem;
    }
}
