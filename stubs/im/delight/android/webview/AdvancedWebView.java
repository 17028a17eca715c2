package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the AdvancedWebView library, which no registry here serves: a WebView whose own
 * WebViewClient reports page started, finished and error (and downloads) to a Listener. The app's
 * client, given to setWebViewClient, still decides how each address loads.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private WebViewClient client = new WebViewClient();

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished(url);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) listener.onPageError(errorCode, description, failingUrl);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) listener.onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    /**
     * The activity is ignored in this stub; the library keeps it to start file choosers.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /** Keeps the app's client behind this view's own, which reports to the listener. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    public void onDestroy() {
        destroy();
    }

    /** File uploads are not offered by this stand-in, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
