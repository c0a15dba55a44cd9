package cz.dorvezo.softphone.app;

import android.app.Activity;
import android.widget.TextView;

import cz.dorvezo.gui.softphone.R;

/**
 * The home screen's bar above the tab's page, where tabs show controls of their own.
 */
public class HomeActionBarAdapter {
    private final Activity mActivity;

    public HomeActionBarAdapter(Activity activity) {
        mActivity = activity;
    }

    /** The history tab's filter; null outside the home screen. */
    public TextView getHistoryFilterTextView() {
        return mActivity.findViewById(R.id.home_history_filter);
    }
}
