/*
 * Robolectric tests of ZalvovanPCDialog, opened over a freshly set-up MainActivity with local URLs
 * for the PC page, the member page and the common-auth page. They drive the dialog's WebView
 * client and chrome client directly and check the sign-in reported to the listener with tokens
 * read from cookies, which URLs stay in the WebView, go to another activity or end sign-in, the
 * title and stroke colour shown, error and reload handling, JavaScript dialogs and cutout margins.
 * Cookies are cleared before each test, and every listener call is kept as one line in signIns.
 */
package com.zalvovan.netmarblepc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.ma9ma9m.MainActivity;
import com.zalvovan.ma9ma9m.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanPCDialogTest {
    private static final String PC = "http://localhost:8090";
    private static final String MEMBER = "http://localhost:8091/member";
    private static final String AUTH = "http://localhost:8092/auth";

    private MainActivity activity;
    private ZalvovanPCDialog dialog;
    /**
     * Each listener call as code, message, public token and persistent token, in call order; it
     * keeps filling across open() calls within a test.
     */
    private final List<String> signIns = new ArrayList<>();

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing cookies keeps tokens one test set from reaching the next; the null callback
        // means nothing waits for completion.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void open() {
        // Each call makes a new dialog; the previous one is replaced in the field without being
        // dismissed.
        dialog = new ZalvovanPCDialog(activity, R.style.CutOutTheme, PC, MEMBER, AUTH);
        dialog.setSignInListener((result, publicToken, persistentToken) ->
                signIns.add(result.getCode() + " " + result.getMessage() + " " + publicToken + " " + persistentToken));
        dialog.show();
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    private WebView webView() {
        return view(R.id.nm_zalvovan_pc_view_webview);
    }

    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    /**
     * Cookies are set on the PC URL before opening, then PC plus /catchLogin must be taken over
     * and close the dialog; returns the first sign-in recorded.
     */
    private String signInWithCookies(String... cookies) {
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(PC, cookie);
        }
        open();
        assertTrue(client().shouldOverrideUrlLoading(webView(), PC + "/catchLogin"));
        assertFalse(dialog.isShowing());
        return signIns.get(0);
    }

    private int strokeColor() {
        return ((ColorDrawable) view(R.id.nm_zalvovan_pc_stroke_view).getBackground()).getColor();
    }

    private String title(String pageTitle) {
        client().onPageFinished(new WebView(activity) {
            @Override
            public String getTitle() {
                return pageTitle;
            }
        }, PC);
        return ((TextView) view(R.id.nm_zalvovan_pc_view_title)).getText().toString();
    }

    @Test
    public void signInLoadsTheGamesPageAndReportsBothTokens() {
        String signIn = signInWithCookies("NM_PublicToken=pub", "NM_persistentSignToken=per");
        // Opening loads the PC URL with the mobile sign-in path and the configured game code.
        assertEquals(PC + "/mobile/signum?zalvovanS=Y&gameCode=ma9ma9m", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("0 Success pub per", signIn);
    }

    @Test
    public void cookieParsingKeepsTheTextAfterTheFirstEqualsAndTheLaterDuplicate() {
        // The expected b shows that X_NM_PublicToken=b=x also counts as the public token, replaces
        // the earlier a because it comes later, and keeps only the part between its first and
        // second equals signs.
        assertEquals("0 Success b c", signInWithCookies("NM_PublicToken=a", "X_NM_PublicToken=b=x", "NM_persistentSignToken=c"));
    }

    @Test
    public void aMissingTokenOrCookieGives65537() {
        // No cookies at all gives the message cookie is null; cookies without the persistent token
        // give token is null, and both tokens are then reported null even though the public one
        // was set.
        assertEquals("65537 cookie is null null null", signInWithCookies());
        signIns.clear();
        assertEquals("65537 token is null null null", signInWithCookies("NM_PublicToken=pub", "other=1"));
    }

    @Test
    public void urlsRouteToCommonAuthThenMemberThenCatchLogin() {
        open();
        // canGoBack is set so the test can see the WebView step back after the common-auth URL is
        // handed to another activity.
        shadowOf(webView()).setCanGoBack(true);
        // A common-auth URL is opened with ACTION_VIEW and the WebView goes back once, even though
        // its query mentions the member catchLogin path.
        assertTrue(client().shouldOverrideUrlLoading(webView(), AUTH + "?url=http://localhost:8093/verify&from=" + MEMBER + "/catchLogin"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        // A member URL ending in catchlogin is also sent out by ACTION_VIEW with the URL as its
        // data and signs nothing in.
        assertTrue(client().shouldOverrideUrlLoading(webView(), MEMBER + "/catchlogin"));
        assertEquals(MEMBER + "/catchlogin", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(signIns.isEmpty());

        // Other PC pages stay in the WebView, while the lower-case catchlogin on the PC URL still
        // ends sign-in, without starting any activity.
        assertFalse(client().shouldOverrideUrlLoading(webView(), PC + "/mobile/next"));
        assertTrue(client().shouldOverrideUrlLoading(webView(), PC + "/catchlogin"));
        assertEquals(1, signIns.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void titleShowsUnlessEmptyAUrlOrOverFiftyCharacters() {
        open();
        // Fifty characters is the longest title shown; 51 characters, text that looks like a URL
        // and an empty title all blank the title view.
        String fifty = "12345678901234567890123456789012345678901234567890";
        assertEquals("Sign in", title("Sign in"));
        assertEquals(fifty, title(fifty));
        assertEquals("", title(fifty + "1"));
        assertEquals("", title("http://localhost"));
        assertEquals("", title(""));
    }

    @Test
    public void strokeColourComesFromTheSessionOrFallsBack() {
        open();
        // The session's strokeColor of #3366FF becomes opaque 0xFF3366FF; an empty value gives
        // 0xFFFFCC00 and an unparsable one 0xFF808080.
        assertEquals(0xFF3366FF, strokeColor());
        SessionImpl.getInstance().setUrl("strokeColor", "");
        open();
        assertEquals(0xFFFFCC00, strokeColor());
        SessionImpl.getInstance().setUrl("strokeColor", "stroke");
        open();
        assertEquals(0xFF808080, strokeColor());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndTappingItReloads() {
        open();
        // An error between start and finish hides the WebView (GONE), shows the error layout and
        // makes the title INVISIBLE.
        client().onPageStarted(webView(), PC + "/next", null);
        client().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "lookup", PC + "/next");
        client().onPageFinished(webView(), PC + "/next");
        assertEquals(View.GONE, webView().getVisibility());
        assertEquals(View.VISIBLE, view(R.id.nm_zalvovan_pc_view_error_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.nm_zalvovan_pc_view_title).getVisibility());

        // Tapping the error layout reloads once, and a clean start and finish afterwards shows the
        // WebView again and hides the error layout.
        view(R.id.nm_zalvovan_pc_view_error_layout).performClick();
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        client().onPageStarted(webView(), PC + "/next", null);
        client().onPageFinished(webView(), PC + "/next");
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals(View.GONE, view(R.id.nm_zalvovan_pc_view_error_layout).getVisibility());
    }

    @Test
    public void closeAndBackCancelWithoutACallback() {
        open();
        // The close button and Back both dismiss the dialog without calling the listener.
        view(R.id.nm_zalvovan_pc_view_close).performClick();
        assertFalse(dialog.isShowing());
        open();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(signIns.isEmpty());
    }

    @Test
    public void alertsAndConfirmsAnswersGoBackToThePage() {
        open();
        List<Boolean> confirmed = new ArrayList<>();
        // confirmed ending as a single true shows the receiver saw only the OK answer, while the
        // cancelled alert and the negative confirm are checked through wasCancelled.
        JsResult dismissed = new JsResult(r -> confirmed.add(r.getResult()));
        shadowOf(webView()).getWebChromeClient().onJsAlert(webView(), PC, "Hi", dismissed);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        JsResult no = new JsResult(r -> confirmed.add(r.getResult()));
        shadowOf(webView()).getWebChromeClient().onJsConfirm(webView(), PC, "Stay?", no);
        assertEquals("Stay?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JsResult yes = new JsResult(r -> confirmed.add(r.getResult()));
        shadowOf(webView()).getWebChromeClient().onJsConfirm(webView(), PC, "Stay?", yes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so answers posted to the main thread are delivered before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dismissed).wasCancelled());
        assertTrue(shadowOf(no).wasCancelled());
        assertFalse(shadowOf(yes).wasCancelled());
        assertEquals(Arrays.asList(true), confirmed);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void cutoutSetsTheSafeAreaAndSendsTheOtherAreasInDp() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        open();
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Rect top = new Rect(100, 0, 200, 80);
        Rect side = new Rect(600, 300, 640, 400);
        // The bottom rect reaches the screen's bottom edge and the top rect its top edge, while
        // the side rect sits partway down the right side.
        Rect bottom = new Rect(100, height - 100, 200, height);
        // Insets.of takes left, top, right and bottom: 20, 80, 60 and 100 pixels.
        webView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(20, 80, 60, 100), null, top, side, bottom)).build());

        // Top and bottom insets become the safe area's margins in pixels (80 and 100), and the
        // right inset of 60 moves the close button in.
        FrameLayout.LayoutParams safeArea = (FrameLayout.LayoutParams) view(R.id.nm_zalvovan_pc_safe_area).getLayoutParams();
        assertEquals(80, safeArea.topMargin);
        assertEquals(100, safeArea.bottomMargin);
        assertEquals(60, ((FrameLayout.LayoutParams) view(R.id.nm_zalvovan_pc_view_close).getLayoutParams()).rightMargin);

        // Before calling setCutout the dialog asks the page whether it exists, and answering with
        // the JSON string function triggers the call.
        assertEquals("typeof setCutout", shadowOf(webView()).getLastEvaluatedJavascript());
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"function\"");
        // At density 2 the left and right insets 20 and 60 become 10px and 30px, with top and
        // bottom 0 since the safe area took them; only the side rect is sent, as top, right,
        // bottom, left: 300/2=150, 640/2=320, 400/2=200, 600/2=300.
        assertEquals("setCutout({\"rotation\":\"1\",\"margin\":\"0px 30px 0px 10px\",\"area\":[\"150px 320px 200px 300px\"]})",
                shadowOf(webView()).getLastEvaluatedJavascript());
    }
}
