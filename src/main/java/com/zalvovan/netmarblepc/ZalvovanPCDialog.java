/*
 * Shows a dialog hosting a WebView that loads a sign-in page under the given base URL, and reports
 * the outcome through SignInListener once navigation reaches a catch-login path. The constructor
 * stores the three URLs and copies the host activity's system UI flags. onCreate inflates the
 * layout and wires the views; initWebView installs the WebViewClient and WebChromeClient that
 * route navigation. URLs matching pcCommonAuthUrl or pcMemberUrl are handed to other activities
 * through intents, and the catch-login path reads tokens from cookies and dismisses the dialog. On
 * API 28+ an insets listener saves display cutout values and pushes them to the page as JSON
 * through a page-defined setCutout function. The host calls onResume, onPause and
 * onConfigurationChanged itself, since these are plain public methods rather than Dialog
 * callbacks.
 */
package com.zalvovan.netmarblepc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are found through Utils.getViewId by resource name, so those names are part of this
 * class's contract with the layout. A missing close button or WebView throws Error out of
 * onCreate, while the other views only log a warning and are skipped.
 */
public class ZalvovanPCDialog extends Dialog {
    private static final String TAG = ZalvovanPCDialog.class.getCanonicalName();

    private WebView webView;
    private Button closeButton;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private View errorView;
    private View strokeView;
    /**
     * Read only when a catch-login URL is reached, so it has to be set before the page gets that
     * far for the result to be delivered.
     */
    private SignInListener signInListener;

    /**
     * Base URL for both the sign-in page and the cookie lookup in callbackSignIn; the other two
     * URLs are matched as substrings of every navigated URL.
     */
    private String zalvovanPCUrl;
    private String pcMemberUrl;
    private String pcCommonAuthUrl;

    private Activity activity;
    /**
     * Set by onReceivedError, cleared at each onPageStarted, and read by onPageFinished to choose
     * between showing the page and showing the error layout.
     */
    private boolean isError = false;

    /**
     * String.contains is case-sensitive, so both spellings are tested; a URL with any other casing
     * matches neither.
     */
    private static final String CATCH_LOGIN = "/catchLogin";
    private static final String CATCH_LOGIN_LOWER_CASE = "/catchlogin";

    /**
     * Snapshot of the activity's decor flags taken in the constructor. It is reapplied when the
     * dialog gains focus and tested for LAYOUT_FULLSCREEN before any cutout handling; below
     * Honeycomb it stays 0, so the cutout paths return early.
     */
    private int systemUiVisibility;

    /**
     * Cutout state filled in by the insets listener, with values in pixels. savedDisplayCutout
     * stays false until the first cutout is seen, which keeps checkWindowInsets from sending empty
     * values to the page.
     */
    private boolean savedDisplayCutout = false;
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;
    private List<Rect> savedBoundingRect;
    private int savedOrientation;

    public ZalvovanPCDialog(Activity activity, int theme, String url, String pcMemberUrl, String pcCommonAuthUrl) {
        super(activity, theme);

        // Window.requestFeature must run before any content is set, so it is done here rather than
        // in onCreate, which calls setContentView.
        Window window = getWindow();
        if(null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        zalvovanPCUrl = url;
        this.pcMemberUrl = pcMemberUrl;
        this.pcCommonAuthUrl = pcCommonAuthUrl;
        this.activity = activity;

        // The builder only carries the URL into the debug log written at the end of the
        // constructor.
        StringBuilder sb = new StringBuilder();
        sb.append("ZalvovanPCDialog params");
        sb.append("\nurl : ").append(url);
        
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Copying the activity's flags onto the dialog window lets the dialog keep the host's
            // fullscreen or immersive layout instead of restoring the system bars.
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

            if (null != window) {
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }

        Log.d(TAG, sb.toString());
    }

    /**
     * Reports sign-in through the listener using cookies stored for zalvovanPCUrl. Success (code
     * 0) needs both tokens non-empty; a missing cookie string or token gives 65537. Without a
     * listener nothing is reported.
     */
    private void callbackSignIn() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie acceptance is a process-wide CookieManager setting, so this turns it on for every
        // WebView in the app, not only this one.
        cookieManager.setAcceptCookie(true);

        String cookies = cookieManager.getCookie(zalvovanPCUrl);
        Log.v(TAG, "cookies exist : " + (null != cookies));
        if (null == cookies) {
            if (null != signInListener) {
                Result result = new Result(65537, "cookie is null");
                signInListener.onSignIn(result, null, null);
            }
            return;
        }

        String publicToken = null;
        String persistentToken = null;
        // Cookie strings come back as "a=1; b=2", so each entry after the first has a leading
        // space in its key, which is why keys are matched with contains instead of equals.
        String[] cookieSplit = cookies.split(";");
        for (String c : cookieSplit) {
            String[] split = c.split("=");
            if (split.length > 1) {
                String key = split[0];
                // Any key containing this text matches, and when several entries match, the last
                // one read wins.
                if (key.contains("NM_PublicToken")) {
                    publicToken = split[1];
                    Log.v(TAG, "publicToken received");
                } else if (key.contains("NM_persistentSignToken")) {
                    persistentToken = split[1];
                    Log.v(TAG, "persistentToken received");
                }
            }
        }

        if (TextUtils.isEmpty(publicToken) || TextUtils.isEmpty(persistentToken)) {
            if (null != signInListener) {
                Result result = new Result(65537, "token is null");
                signInListener.onSignIn(result, null, null);
            }
        } else {
            if (null != signInListener) {
                Result result = new Result(0, "Success");
                signInListener.onSignIn(result, publicToken, persistentToken);
            }
        }
    }

    /**
     * Tapping close calls cancel(), the same path as the back button, so any cancel listener the
     * host registered on the Dialog sees both.
     */
    private void initCloseButton() {
        closeButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_close"));
        if (null == closeButton) {
            throw new Error("nm_zalvovan_pc_view_close is not found. nm_zalvovan_pc_view.xml is modified?");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : closeButton");

                cancel();
            }
        });
    }

    /**
     * Guards against a layout without a progress bar, since initProgressBar only warns when the
     * view is missing.
     */
    private void setProgressBar(int visibility) {
        if (null == progressBar) {
            Log.w(TAG, "progressBar is null");
            return;
        }

        progressBar.setVisibility(visibility);
    }

    private void initProgressBar() {
        progressBar = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_progressbar"));
        if (null == progressBar) {
            Log.w(TAG, "nm_zalvovan_pc_view_progressbar is not found. nm_zalvovan_pc_view.xml is modified?");
            return;
        }
    }

    private void initTitleTextView() {
        titleTextView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_title"));
        if (null == titleTextView) {
            Log.w(TAG, "nm_zalvovan_pc_view_title is not found. nm_zalvovan_pc_view.xml is modified?");
            return;
        }
    }

    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_error_layout"));
        if (null == errorView) {
            Log.w(TAG, "nm_zalvovan_pc_view_error_layout is not found. nm_zalvovan_pc_view.xml is modified?");
            return;
        }

        // Reloading runs onPageStarted again, which clears isError, so a successful retry swaps
        // the error layout back for the page in onPageFinished.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "errorView click");

                if (null != webView) {
                    webView.reload();
                }
            }
        });
    }

    private void initStrokeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_stroke_view"));
        if (null == strokeView) {
            Log.w(TAG, "nm_zalvovan_pc_stroke_view is not found. nm_zalvovan_pc_view.xml is modified?");
            return;
        }

        // The colour comes from a session value and falls back to "#FFCC00" when empty.
        // Color.parseColor throws IllegalArgumentException for text it cannot read, and both
        // catches leave the layout's own background in place.
        String strokeColor = SessionImpl.getInstance().getUrl("strokeColor");
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        try {
            int color = Color.parseColor(strokeColor);
            strokeView.setBackgroundColor(color);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Settings and both clients are installed before loadUrl so the first page load already goes
     * through the routing below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_webview"));
        if (null == webView) {
            throw new Error("nm_zalvovan_pc_view_webview is not found. nm_zalvovan_pc_view.xml is modified?");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100);
        }
        webView.getSettings().setNeedInitialFocus(false);
        // Every load goes to the network, and the WebView is told not to store form data or
        // passwords typed into the sign-in page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Registered here so the listener is attached again to the new WebView each time
        // onConfigurationChanged rebuilds the layout.
        setOnApplyWindowInsetsListener();

        // Builds "<base>/mobile/signum?zalvovanS=Y&gameCode=<code>", with the game code taken from
        // ConfigurationImpl.
        String url = zalvovanPCUrl + "/mobile/signum?zalvovanS=Y&gameCode=" + ConfigurationImpl.getInstance().getGameCode();
        webView.loadUrl(url);
    }

    /**
     * URL routing appears twice: below Honeycomb it runs in onPageStarted, where the load has
     * already begun, and from Honeycomb on it runs in shouldOverrideUrlLoading, where returning
     * true stops the load. On any one device only one of the two branches is active.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            setProgressBar(View.VISIBLE);
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                // For the common auth URL the real target is its "url" query parameter, which is
                // opened in another activity while the WebView steps back off the auth page.
                if (url.contains(pcCommonAuthUrl)) {
                    Uri uri = Uri.parse(url);
                    String refurl = uri.getQueryParameter("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(refurl));
                    activity.startActivityForResult(intent, 0);
                    webView.goBack();
                } else if (url.contains(pcMemberUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivityForResult(intent, 0);
                } else if (url.contains(CATCH_LOGIN) || url.contains(CATCH_LOGIN_LOWER_CASE)) {
                    // PC SignIn Success
                    Log.d(TAG, "PC SignIn Success.");
                    // The listener is called before dismiss, so it receives the tokens while the
                    // dialog is still showing.
                    callbackSignIn();
                    ZalvovanPCDialog.this.dismiss();
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        private void setTitle(WebView view) {
            if (null == view) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (null == titleTextView) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            String title = getWebViewTitle(view);
            titleTextView.setText(title);
        }

        // Returns an empty title in three cases: no title, text containing "://" such as a URL
        // shown in place of a title, and text longer than 50 characters. For example, "Sign in" is
        // kept, while a 60-character title is blanked.
        private String getWebViewTitle(WebView view) {
            String title = view.getTitle();
            if (TextUtils.isEmpty(title)) {
                return "";
            }

            if (title.contains("://")) {
                return "";
            }

            if (title.length() > 50) { // 타이틀은 50글자까지만 사용한다.
                // title is Long
                return "";
            }

            return title;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            // Returning true tells the WebView that this class has handled the URL, so the page
            // does not navigate to it.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                if (url.contains(pcCommonAuthUrl)) {
                    Uri uri = Uri.parse(url);
                    String refurl = uri.getQueryParameter("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(refurl));
                    activity.startActivityForResult(intent, 0);
                    webView.goBack();
                    return true;
                } else if (url.contains(pcMemberUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivityForResult(intent, 0);
                    return true;
                } else if (url.contains(CATCH_LOGIN) || url.contains(CATCH_LOGIN_LOWER_CASE)) {
                    // PC SignIn Success
                    Log.d(TAG, "PC SignIn Success.");
                    callbackSignIn();
                    ZalvovanPCDialog.this.dismiss();
                    return true;
                }
            }

            // URLs that match no rule fall through to the default behaviour, which returns false
            // so the WebView loads them itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setTitle(view);
            setProgressBar(View.GONE);

            // onPageFinished also fires after a failed load, so the flag decides which view is
            // shown. The title is set to INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            if (isError) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.INVISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }

            // Page JavaScript state is lost on each navigation, so saved cutout values are sent
            // again to every newly finished page.
            checkWindowInsets();

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            // This only records the failure; the switch to the error layout happens later, in
            // onPageFinished.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * Replaces the browser's alert and confirm dialogs with AlertDialogs on the activity.
     * Returning true means this code owns the JsResult, so every path must call confirm or cancel
     * on it, or the page's script stays blocked waiting for an answer.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // An AlertDialog cannot be shown without a live activity, so the script call is
            // cancelled at once instead.
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
                return true;
            }

            // OK makes the page's confirm() return true; Cancel, back, or tapping outside makes it
            // return false.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Window window = getWindow();
            if (null != window) {
                // Hardware acceleration is requested for the dialog window, which the WebView's
                // rendering uses.
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // The views are wired in a set order: the progress bar, close button, title and error view
        // exist before initWebView starts loading, because its client callbacks use them. The
        // stroke colour does not depend on the page and is set last.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_zalvovan_pc_view"));

        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is only checked so its presence can be logged; callbackSignIn reads it again
        // later.
        String cookies = cookieManager.getCookie(zalvovanPCUrl);
        Log.d(TAG, "cookie exists : " + (null != cookies));

        initProgressBar();

        initCloseButton();

        initTitleTextView();

        initErrorView();

        initWebView();

        initStrokeView();
    }

    /**
     * Forwards the host's resume to the WebView, which Dialog does not do on its own.
     */
    public void onResume() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && null != webView) {
            webView.onResume();
        }
    }

    /**
     * Forwards the host's pause to the WebView; the host is responsible for calling this.
     */
    public void onPause() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && null != webView) {
            webView.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the activity's flags whenever the dialog regains focus, for example after a JS
        // alert dialog closes, because the system bars can return while another window has focus.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && hasFocus) {
            Window window = getWindow();
            if ( null != window ) {
                View decorView = window.getDecorView();
                if (null != decorView) {
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
            }
        }
    }

    /**
     * Rebuilds the whole dialog content: the old WebView is destroyed only after setContentView
     * has replaced it, and the init calls then point every field at the new views. The sign-in
     * page loads again from its start URL, so any progress on the page is lost.
     */
    public void onConfigurationChanged() {
        WebView oldWebView = webView;
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_zalvovan_pc_view"));
        if (null != oldWebView) {
            oldWebView.destroy();
        }
        initProgressBar();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
        initStrokeView();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button rather than navigating back inside the WebView's
        // history.
        cancel();
    }

    public void setSignInListener(SignInListener listener) {
        signInListener = listener;
    }

    public interface SignInListener {
        void onSignIn(Result result, String publicToken, String persistentToken);
    }

    /**
     * Sends cutout values only on API 28+, only when the activity lays out fullscreen, and only
     * after the insets listener has saved a cutout.
     */
    private void checkWindowInsets() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            return ;
        }

        // 전체화면 모드가 아닌경우
        if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            Log.d(TAG, "checkWindowInsets : not FullScreenMode");
            return ;
        }

        if (!savedDisplayCutout) {
            Log.d(TAG, "checkWindowInsets : savedDisplayCutout is null");
            return ;
        }

        callJSCutout();
    }

    private void setOnApplyWindowInsetsListener() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Log.d(TAG, "setOnApplyWindowInsetsListener");

            webView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @SuppressLint("NewApi")
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // 전체화면 모드가 아닌경우
                    if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
                        Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                        return insets;
                    }

                    if (null == insets) {
                        Log.d(TAG, "onApplyWindowInsets : WindowInsets is null");
                        return insets;
                    }

                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (null == displayCutout) {
                        Log.d(TAG, "onApplyWindowInsets : displayCutout is null");
                        return insets;
                    }

                    int safeInsetTop = displayCutout.getSafeInsetTop();
                    int safeInsetBottom = displayCutout.getSafeInsetBottom();
                    int safeInsetLeft = displayCutout.getSafeInsetLeft();
                    int safeInsetRight = displayCutout.getSafeInsetRight();
                    Log.d(TAG, "safeInsets(original): " + safeInsetLeft + ", " + safeInsetTop + ", " + safeInsetRight + ", " + safeInsetBottom);

                    // Top and bottom insets become margins on the safe area, the right inset moves
                    // the close button, and the title gets 50 dp plus the side inset on each edge.
                    FrameLayout safeArea = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_safe_area"));
                    if (null != safeArea) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) safeArea.getLayoutParams();
                        layoutParams.topMargin = safeInsetTop;
                        layoutParams.bottomMargin = safeInsetBottom;
                        safeArea.setLayoutParams(layoutParams);
                    }

                    if (null != closeButton) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                        layoutParams.rightMargin = safeInsetRight;
                        closeButton.setLayoutParams(layoutParams);
                    }

                    if (null != titleTextView) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
                        layoutParams.leftMargin = Utils.dpToPixel(50, getContext()) + safeInsetLeft;
                        layoutParams.rightMargin = Utils.dpToPixel(50, getContext()) + safeInsetRight;
                        titleTextView.setLayoutParams(layoutParams);
                    }

                    savedSafeInsetTop = safeInsetTop;
                    savedSafeInsetBottom = safeInsetBottom;
                    savedSafeInsetLeft = safeInsetLeft;
                    savedSafeInsetRight = safeInsetRight;
                    savedDisplayCutout = true;

                    // cutout
                    savedBoundingRect = new ArrayList<>();
                    List<Rect> boundingRects = displayCutout.getBoundingRects();
                    if ( null != boundingRects && boundingRects.size() > 0) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                        for (Rect r : boundingRects) {
                            // Drops rectangles that sit wholly inside the top or bottom inset,
                            // because the safe-area margins already clear them. For example, with
                            // safeInsetTop 80 a notch rectangle with bottom 80 is skipped, while a
                            // side cutout in landscape with bottom 400 is kept. An inset of 0
                            // turns off filtering on that edge.
                            if(safeInsetTop != 0 && safeInsetTop >= r.bottom) {
                                Log.d(TAG,"skip top bounding rect");
                                continue;
                            }

                            // The bottom test uses the real display height, which includes the
                            // system bars, so r.top is compared against the physical screen's
                            // bottom edge.
                            if(safeInsetBottom != 0 && displayMetrics.heightPixels - safeInsetBottom <= r.top) {
                                Log.d(TAG,"skip bottom bounding rect");
                                continue;
                            }

                            savedBoundingRect.add(r);
                        }
                    }

                    // Sent to the page as the Configuration orientation constant turned into a
                    // string.
                    savedOrientation = activity.getResources().getConfiguration().orientation;

                    // Sent here and again in onPageFinished, since insets can arrive before or
                    // after the page has defined setCutout.
                    callJSCutout();

                    // The insets are returned unconsumed, so the WebView's children still receive
                    // them.
                    return insets;
                }
            });
        }
    }

    private void callJSCutout() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && null != webView) {
            // evaluateJavascript hands back a JSON-encoded result, so a defined function arrives
            // as the quoted text "\"function\"". When the page has no setCutout, nothing is
            // called.
            webView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if ( !TextUtils.isEmpty(value) && value.equalsIgnoreCase("\"function\"") ) {
                        if (null != webView) {
                            webView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                        }
                    } else  {
                        Log.d(TAG, "not defined Cutout function");
                    }
                }
            });
        }
    }

    private int pixelToDp(int pixel) {
        // Divides by the system display density and truncates. For example, at density 3.0, 126 px
        // gives 42 dp and 127 px also gives 42.
        return (int) (pixel / Resources.getSystem().getDisplayMetrics().density);
    }

    private String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rotation", String.valueOf(savedOrientation));
            // The margin uses CSS order (top right bottom left) with top and bottom fixed at 0,
            // since the safe-area margins already handle the vertical insets. For example, a left
            // inset of 126 px at density 3.0 gives "0px 0px 0px 42px".
            jsonObject.put("margin", "0px " + pixelToDp(savedSafeInsetRight) + "px 0px " + pixelToDp(savedSafeInsetLeft) + "px");
            JSONArray jsonArray = new JSONArray();
            if ( null != savedBoundingRect && savedBoundingRect.size() > 0) {
                for (Rect r : savedBoundingRect) {
                    // Each kept cutout rectangle becomes a CSS-ordered string in dp, in the same
                    // top, right, bottom, left order as the margin.
                    jsonArray.put(pixelToDp(r.top) + "px " + pixelToDp(r.right) + "px " + pixelToDp(r.bottom) + "px " + pixelToDp(r.left) + "px");
                }
            }
            jsonObject.put("area", jsonArray);
        }
        catch (JSONException e){
            // If a put fails, the entries added before it are still in the returned JSON.
            e.printStackTrace();
        }

        String result = jsonObject.toString();
        Log.d(TAG, "Cutout JsonString : " + result);
        return result;
    }
}
