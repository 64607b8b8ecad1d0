/*
 * Shows one web page in a WebView, taking its address from the "url" extra of the launching
 * intent. The page is requested only when T.isNetworkOK(D.c) is true. A spinner dialog is shown
 * and hidden only through messages posted to mHandler: loadUrl posts the show message, and the
 * chrome client posts the hide message once progress reaches 100. The web client keeps ordinary
 * links inside the view, sends tel: links to the dialer, and turns mailto: links into a send
 * intent built by newEmailIntent. Back steps through page history before leaving, and onDestroy
 * dismisses the dialog.
 */
package com.jalberel.achc.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalberel.achc.Global.D;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    /**
     * Set from mWebView.getSettings() in onCreate; it is null before that.
     */
    public WebSettings websettings = null;
    private static final int MSG_SHOW_PROGRESS_BAR = 0;
    private static final int MSG_HIDE_PROGRESS_BAR = 1;
    /**
     * Stays null when the intent has no extras or no "url" key.
     */
    private String contentUrl = null;
    private TextView title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            contentUrl = data.getString("url");
        }
        initToolbar();
        setToolbarTitle(getString(R.string.setting_1));
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        setToolbarNavListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The what values MSG_SHOW_PROGRESS_BAR and MSG_HIDE_PROGRESS_BAR show or hide the dialog,
        // and any other value is ignored. The no-argument Handler binds to the looper of the
        // thread running onCreate, so dialog calls run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case MSG_SHOW_PROGRESS_BAR:
                            mProgressDialog.show();
                            break;
                        case MSG_HIDE_PROGRESS_BAR:
                            mProgressDialog.hide();
                            break;
                    }
                }
            }
        };

        mWebView = (WebView) findViewById(R.id.web);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.d("url " + url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(mt.getTo(), mt.getSubject(),
                            mt.getBody(), mt.getCc());
                    startActivity(i);
                    // The mailto link never replaces the page, so the reload redisplays the page
                    // that held the link.
                    view.reload();
                    return true;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Only the final value 100 hides the dialog, and intermediate values leave it
                // spinning. Later in-page navigations never show it again, because only loadUrl
                // sends the show message.
                if (progress == 100) {
                    mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
                }
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        websettings = mWebView.getSettings();
        websettings.setSupportZoom(true);
        websettings.setJavaScriptEnabled(true);
        // Zoom, JavaScript and plugin state are set before loadUrl runs, so the first page already
        // loads with them.
        websettings.setPluginState(WebSettings.PluginState.ON);

        loadUrl(mWebView);
    }

    public static Intent newEmailIntent(String to, String subject, String body,
                                        String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // CC is wrapped in an array like the To address, as mail apps read it; no CC stays null.
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * When T.isNetworkOK(D.c) is false, no page is requested and no dialog appears. Otherwise the
     * show message is posted before loadUrl is called, and any exception thrown by the load is
     * caught and passed to L.e.
     */
    public void loadUrl(final WebView view) {
        if (T.isNetworkOK(D.c)) {
            L.d("contnetUrl Have Network");
            runOnUiThread(new Runnable() {
                public void run() {
                    mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_BAR);

                    try {
                        view.loadUrl(contentUrl);
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            });

        } else {
            L.d("contnetUrl No Network");

        }
    }

    @Override
    public void onBackPressed() {
        // With history, back moves one page back and the activity stays open. Without history, the
        // WebView is torn down before super.onBackPressed runs, so mWebView must not be used after
        // that.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        } else {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // dismiss runs inside a try, so any exception it throws is passed to L.e instead of
            // leaving onDestroy.
            mProgressDialog.dismiss();
        } catch (Exception e) {
            L.e(e);
        }
    }
}
