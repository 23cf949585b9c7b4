/*
 * Hosts a browser screen built on a WebView. onCreate reads the start address from the intent,
 * binds the views and loads it, runs the setupExtras hook, then installs the chrome and page
 * clients, so a subclass can adjust views before the clients exist. The two inner clients share
 * the swipe-refresh widget with the activity: progress, finish and error callbacks switch its
 * spinner on and off, and a swipe reloads the page. Back and up navigation walk WebView history
 * before leaving, and onDestroy pauses the WebView and destroys it after a delay.
 */
package com.example.mybrowser;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mobile.qrcodereader.R;

/**
 * 自定义浏览器界面，基于WebView实现
 */
public class BrowserActivity extends AppCompatActivity {
    /**
     * Holds the current address. It is null when the intent is missing or has no url extra, and it
     * is replaced whenever the url bar submits.
     */
    private String url;
    protected Toolbar toolbar;
    protected SwipeRefreshLayout swipeRefresh;
    protected FrameLayout container;
    protected WebView webView;
    TextView urlBar;
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        }
    };


    //从intent里面获取参数
    protected void readUrlFromIntent() {
        // Must run before bindViews, which loads this address.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        url = intent.getStringExtra("url");
    }


    //关闭WebView
    private void destroyWebViewDelayed() {
        // The handler posts to the looper of the thread that creates it. destroy runs only after
        // the platform zoom-controls timeout plus one more second has elapsed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.destroy();
                }
            }
        }, 1000 + ViewConfiguration.getZoomControlsTimeout());
    }

    protected void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // Sets an opaque blue colour, given as ARGB, for the refresh spinner.
        swipeRefresh.setColorSchemeColors(0xff007afe);
        container = findViewById(R.id.container);
        urlBar = findViewById(R.id.url_bar);
        webView = findViewById(R.id.web_view);
        // The load is requested here, before setupWebView installs the clients and settings later
        // in the same onCreate.
        webView.loadUrl(url);
        urlBar.setText(url);
        urlBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these four submit actions replaces the stored address with the typed text
                // and loads it as typed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                    url = urlBar.getText().toString();
                    webView.loadUrl(url);
                }
                // Returning false leaves the keyboard's default action handling in place.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first; only when there is no history does the normal
        // back behaviour close the screen.
        if (!webView.canGoBack()) {
            defaultBackPressed();
        } else {
            webView.goBack();
        }
    }

    /**
     * Lets subclasses change what happens once history is exhausted without touching the history
     * check.
     */
    protected void defaultBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        readUrlFromIntent();
        bindViews();
        setupExtras();
        setupWebView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // There is nothing to release if the views were never bound.
        if (webView == null) {
            return;
        }

        // make sure nothing is playing
        webView.onPause();

        // delete webview
        destroyWebViewDelayed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation mirrors back: history first, then default back, and the superclass result
        // is still returned.
        if (!webView.canGoBack()) {
            defaultBackPressed();
        } else {
            webView.goBack();
        }
        return super.onSupportNavigateUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        // The toolbar becomes the action bar, so the up arrow enabled next routes to
        // onSupportNavigateUp.
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setDownloadListener(downloadListener);
        // Configure the webview
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(false);
        swipeRefresh.setEnabled(true);
        // Posting defers the spinner until the layout is attached, so the first load shows it.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    /**
     * This empty hook runs between bindViews and setupWebView, so a subclass that overrides it has
     * bound views available.
     */
    protected void setupExtras() {

    }

    public class BrowserWebViewClient extends WebViewClient {
        //加载资源
        @Override
        public void onLoadResource(WebView view, String url) {

        }

        //页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each stop of the spinner is posted, so it runs on the widget's UI queue after this
            // callback returns.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }

        //    页面开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        //发生错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the load, so the spinner is turned off here as it is
            // for other errors.
            super.onReceivedSslError(view, handler, error);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The url bar shows every address about to load, including ones handed off to other
            // apps below.
            urlBar.setText(url);
            // Addresses ending in .mp4 open in an external video player instead; returning true
            // keeps the WebView from loading them.
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                // The new-task flag is needed because the WebView's context may not be an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return handOff(view.getContext(), intent);
            }
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return handOff(view.getContext(), intent);
            }
            if (url.startsWith("mailto:")) {
                // Recipient, subject, cc and body are split out of the mailto address and passed
                // to a send intent; unlike the other hand-offs, this one starts from the activity
                // itself.
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                i.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
                i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                return handOff(BrowserActivity.this, i);
            }
            // Any other address falls through to the default, which lets the WebView load it.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /** Starts the other app; where none takes the address, says so instead. */
        private boolean handOff(Context context, Intent intent) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(BrowserActivity.this, R.string.intent_failed, Toast.LENGTH_LONG).show();
            }
            return true;
        }
    }

    public class BrowserChromeClient extends WebChromeClient {

        /**
         * At 100 percent a running spinner is stopped, and below 100 a stopped spinner is started,
         * so progress drives the indicator for link clicks too. For example, 40 shows the spinner
         * and 100 hides it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // loading is complete
            if (swipeRefresh.isRefreshing() && newProgress == 100) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
            if (!swipeRefresh.isRefreshing() && newProgress != 100) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {

        }
    }
}
