package cz.dorvezo.browser;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

/**
 * WebView of the browser tab. It tells its Listener when the base page is wanted again, when an
 * activity must be started for a page and whether its container can take that.
 */
public class BrowserView extends WebView {
    public interface Listener {
        void onLoadBaseURL();

        void onStartActivity(@NonNull Intent intent, int requestCode);

        boolean isContainerAvailable();
    }

    private Listener mListener;
    private LifecycleOwner mLifecycleOwner;

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        mLifecycleOwner = owner;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUrlLoadingCallback(BrowserClient.UrlLoadingCallback callback) {
        setWebViewClient(new BrowserClient(callback));
    }

    /**
     * @return True when the page went back in its history
     */
    public boolean handleBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
