package cz.dorvezo.browser;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps page loads in the BrowserView, letting a callback take over chosen urls.
 */
public class BrowserClient extends WebViewClient {
    public interface UrlLoadingCallback {
        /**
         * @return True when the url was handled and the view must not load it
         */
        boolean shouldOverrideUrlLoading(String url);
    }

    private final UrlLoadingCallback mCallback;

    public BrowserClient(UrlLoadingCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // With no callback, or when the callback returns false, the WebView loads the url itself.
        return mCallback != null && mCallback.shouldOverrideUrlLoading(request.getUrl().toString());
    }
}
