package com.zalvovan.ma9ma9m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class HangameActivity extends Activity implements View.OnClickListener {
    private Activity _activity = null;
    private WebView _webView = null;
    private String _lastUrl = null;
    private String redirectUri = null;
    private String _serverUrl = null;
    /**
     * Written by the WebViewClient on the UI thread and read in login(), which WebView calls on
     * its own JavaScript bridge thread; volatile makes the latest page URL visible there.
     */
    private volatile String _currentUrl = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        _activity = this;

        super.onCreate(savedInstanceState);

        Resources resources = this.getResources();

        int activityContent = resources.getIdentifier("hangame_activity", "layout", "com.zalvovan.ma9ma9m");
        setContentView(activityContent);

        int backbuttonid = resources.getIdentifier("hangame_header_backbutton", "id", "com.zalvovan.ma9ma9m");
        Button backButton = this.findViewById(backbuttonid);
        backButton.setOnClickListener(this);

        Intent intent = getIntent();
        String clientIdStr = resources.getString(
                resources.getIdentifier("hangameClientId", "string", "com.zalvovan.ma9ma9m")
        );
        this.redirectUri = intent.getStringExtra("redirectUri");

        // The static flag is read only here, so a change made after this activity is created takes
        // effect on the next sign-in.
        this._serverUrl = (
             MainActivity.IsHangameServerReal ? resources.getString(resources.getIdentifier("hangameServer", "string", "com.zalvovan.ma9ma9m"))
             :
             resources.getString(resources.getIdentifier("hangameServer_alpha", "string", "com.zalvovan.ma9ma9m"))
        );

        this._lastUrl = String.format("%s/oauth2/authorize?response_type=code&inflow=MOBILE_APP&&snsCode=web_all&client_id=%s&redirect_uri=%s",
        this._serverUrl,
        clientIdStr,
        redirectUri);

        this._webView = this.findViewById(resources.getIdentifier("hangame_webview", "id", "com.zalvovan.ma9ma9m"));
        // Cache, history and cookies are cleared before the first load, so an earlier session
        // cannot be reused.
        this._webView.clearCache(true);
        this._webView.clearHistory();

        clearCookies(this);

        WebSettings settings = this._webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        this._webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                _currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("Hangame", url);

                // The final redirect carries the authorization code; hand its query string back to the caller
                if (!url.contains("redirect_uri") && url.contains(String.format("%s?code", redirectUri))) {
                    // A URL that still carries a redirect_uri parameter is an intermediate step,
                    // so only the callback itself ends the flow.
                    Intent intent = getIntent();
                    int idx = url.indexOf("?") + 1;
                    String data = url.substring(idx);
                    intent.putExtra("result", data);
                    _activity.setResult(Activity.RESULT_OK, intent);
                    _activity.finish();
                    return false;
                }

                // Every other link is loaded in this same WebView rather than handed to another
                // app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any certificate error aborts that load; it is never allowed to proceed.
                handler.cancel();
            }
        });

        this._webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("Hangame", message);
                // The page's alert() returns only after confirm(); returning true stops WebView
                // from showing its own dialog, so a toast is shown instead.
                result.confirm();
                Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();
                return true;
            }
        });

        this._webView.addJavascriptInterface(
                new Object()
                {
                    @JavascriptInterface
                    public void login(String returnString)
                    {
                        // The bridge call is honoured only while the page last started shares
                        // scheme, host and port with the server or redirect URI; otherwise it
                        // returns silently and the activity stays open.
                        if (!isAllowedOrigin(_currentUrl)) {
                            return;
                        }
                        Intent intent = getIntent();
                        intent.putExtra("result", returnString);
                        _activity.setResult(Activity.RESULT_OK, intent);
                        _activity.finish();
                    }

                    @Override
                    @JavascriptInterface
                    public String toString()
                    {
                        return "AppInterface";
                    }

                },
                "AppInterface");

        this._webView.loadUrl(this._lastUrl);
    }

    @Override
    protected void onDestroy()
    {
        this._activity = null;
        super.onDestroy();
    }

    private boolean isAllowedOrigin(String url)
    {
        // No page has started loading yet, so there is no origin to check.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return (_serverUrl != null && sameOrigin(uri, Uri.parse(_serverUrl)))
                || (redirectUri != null && sameOrigin(uri, Uri.parse(redirectUri)));
    }

    private static boolean sameOrigin(Uri a, Uri b)
    {
        String schemeA = a.getScheme();
        String hostA = a.getHost();
        return schemeA != null && schemeA.equalsIgnoreCase(b.getScheme())
                && hostA != null && hostA.equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == this.getResources().getIdentifier(
                "hangame_header_backbutton", "id", "com.zalvovan.ma9ma9m"))
        {
            // MainActivity turns a cancel into an empty string for Unity.
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    public static void clearCookies(Context context) {
        // Uses removeAllCookies plus flush from API 22 up; older devices go through
        // CookieSyncManager, which must exist before the cookie calls, and sync writes the removal
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Hangame", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("Hangame", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
