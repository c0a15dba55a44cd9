/*
 * Shows a BrowserView as a home tab and loads a base URL into it. The URL is the one given through
 * setUrl when non-empty, otherwise Utils.getTabUrl(). Each load stores that URL in private shared
 * preferences, and onResume reloads only when the current tab URL differs from the stored one. The
 * view calls back through BrowserView.Listener to reload the base URL, to start activities whose
 * results come back through onActivityResult, and to ask whether the container can host them. Back
 * presses go to the view first and only then to HomeFragment.
 */
package cz.dorvezo.softphone.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.browser.BrowserClient;
import cz.dorvezo.browser.BrowserView;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.HomeFragment;
import cz.dorvezo.softphone.util.Utils;

public class BrowserFragment extends HomeFragment implements BrowserView.Listener {
    protected static final String PREFERENCES_NAME = "BrowserActivity";
    protected static final String LAST_BASE_URL = "LAST_BASE_URL";

    private static final Log LOG = new Log(BrowserFragment.class);

    private BrowserView mBrowserView;
    private String mUrl;

    /**
     * Handed to the view once in onCreateView. This class does not pass on later assignments to a
     * view that already exists.
     */
    public BrowserClient.UrlLoadingCallback mUrlLoadingCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and add the home menu item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        mBrowserView = (BrowserView)inflater.inflate(R.layout.fragment_browser, container, false);
        mBrowserView.setLifecycleOwner(this);
        mBrowserView.setListener(this);
        mBrowserView.setUrlLoadingCallback(mUrlLoadingCallback);
        // Loading here also records the URL as the last base URL, so the onResume that follows
        // finds them equal and does not load a second time.
        loadBaseURL();

        return mBrowserView;
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started through onStartActivity are handed back to the view that
        // asked for them.
        mBrowserView.onActivityResult(requestCode, resultCode, data);
    }

    protected static String getLastBaseUrl() {
        // A single static key is shared by every BrowserFragment instance, so it holds whatever
        // URL any instance loaded last. It returns null before anything has been saved.
        SharedPreferences sharedPreferences = AndroidUtil.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(LAST_BASE_URL, null);
    }

    protected static void setLastBaseUrl(String baseUrl) {
        SharedPreferences sharedPreferences = AndroidUtil.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getLastBaseUrl sees the new value immediately.
        sharedPreferences.edit().putString(LAST_BASE_URL, baseUrl).apply();
    }

    private String getTabUrl() {
        return TextUtils.isEmpty(mUrl) ? Utils.getTabUrl() : mUrl;
    }

    protected void loadBaseURL() {
        String url = getTabUrl();

        // The URL is recorded even without a view, for example before onCreateView, so the next
        // comparison in onResume already sees it.
        setLastBaseUrl(url);

        if (mBrowserView != null) {
            mBrowserView.loadUrl(url);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes cookies held in memory to persistent storage whenever the tab stops.
        CookieManager.getInstance().flush();
    }

    /**
     * @return True when BackButton click was handled
     * */
    @Override
    public boolean onBackPressed() {
        // The view's own navigation takes priority; HomeFragment handles the press only when the
        // view did not.
        boolean wasGoBackCalled = mBrowserView.handleBackPressed();

        if (wasGoBackCalled)
            return true;

        return super.onBackPressed();
    }

    protected void onMenuHome() {
        loadBaseURL();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browser_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_browser_home) {
            onMenuHome();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // TextUtils.equals treats two nulls as equal. Example: after setUrl changes mUrl to a URL
        // that differs from the stored one, the tab reloads on resume.
        if (!TextUtils.equals(getTabUrl(), getLastBaseUrl())) {
            loadBaseURL();
        }
    }

    @Override
    public void onLoadBaseURL() {
        loadBaseURL();
    }

    @Override
    public void onStartActivity(@NonNull Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isContainerAvailable() {
        // The view may start an activity only through an attached fragment whose tab is shown.
        return isAdded() && isSelected();
    }

    public void setUrl(String url) {
        // Only stored here. It takes effect at the next loadBaseURL, which runs on view creation,
        // the home menu item, onLoadBaseURL or a resume with a changed URL.
        mUrl = url;
    }
}
