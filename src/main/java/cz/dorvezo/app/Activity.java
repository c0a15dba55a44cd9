package cz.dorvezo.app;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens.
 */
public class Activity extends AppCompatActivity {
    private boolean mResumed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, before the subclass's own code that follows its super
        // call.
        onThemed();
    }

    /** The screen's theme is applied (in onCreate): a screen sets its own bar colours here. */
    protected void onThemed() {
    }

    /** Colours the status bar. */
    protected void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code run during the pause already sees the screen as
        // not resumed.
        mResumed = false;
        super.onPause();
    }

    /** Between onResume and onPause. */
    public boolean isActivityResumed() {
        return mResumed;
    }
}
