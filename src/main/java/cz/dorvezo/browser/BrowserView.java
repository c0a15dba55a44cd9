package cz.dorvezo.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import org.json.JSONArray;

import java.util.Collection;

import cz.dorvezo.qrcode.QrScannerJsInterface;

/**
 * WebView of the browser tab. It tells its Listener when the base page is wanted again, when an
 * activity must be started for a page and whether its container can take that.
 * <p>
 * A page asks for a QR scan with {@code softphoneJsInterface.openQrScanner()} and gets the texts
 * read through its global function {@code onQrScannerResult(texts)}, with an empty array when
 * nothing was read.
 */
public class BrowserView extends WebView {
    public interface Listener {
        void onLoadBaseURL();

        void onStartActivity(@NonNull Intent intent, int requestCode);

        boolean isContainerAvailable();
    }

    /**
     * onActivityResult matches the container's result against this code.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;

    private Listener mListener;
    private ValueCallback<Uri[]> mFilePathCallback;

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // JavaScript must be on for the QR scanner interface and for the result call back into the
        // page.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // The intent comes from the page's file input, including its accepted types.
                return showFileChooser(filePathCallback, params.createIntent());
            }
        });
    }

    /**
     * Gives the page its QR scanner. Must be called before the owner is started: the scanner
     * registers for its result with the owner.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        addJavascriptInterface(new QrScannerJsInterface(owner, this::onQrScannerResult), QrScannerJsInterface.name);
    }

    private void onQrScannerResult(Collection<String> texts) {
        // The page's function is called only if it exists. JSONArray writes the texts as a quoted,
        // escaped array literal, e.g. ["a","b"], or [] when nothing was read.
        evaluateJavascript("window.onQrScannerResult && window.onQrScannerResult(" + new JSONArray(texts) + ")", null);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUrlLoadingCallback(BrowserClient.UrlLoadingCallback callback) {
        setWebViewClient(new BrowserClient(callback));
    }

    /**
     * A page's file input: the picker is started by the container, when it can take it.
     *
     * @return False when the page's request was refused
     */
    private boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, Intent intent) {
        if (mListener == null || !mListener.isContainerAvailable()) {
            // Returning false tells the WebView that no chooser is shown; the callback is not
            // kept.
            return false;
        }
        mFilePathCallback = filePathCallback;
        mListener.onStartActivity(intent, REQUEST_FILE_CHOOSER);
        return true;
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
        if (requestCode == REQUEST_FILE_CHOOSER && mFilePathCallback != null) {
            // parseResult gives null when the picker was cancelled. The callback is still called,
            // which ends the page's request.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a later result with the same code is not delivered to a finished
            // request.
            mFilePathCallback = null;
        }
    }
}
