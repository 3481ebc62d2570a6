/*
 * Robolectric tests that call MainActivity's static entry points as Unity would and check what
 * comes back through Android's shadows: log lines under the Unity, NmssSa, Games and MainActivity
 * tags, activities started for result, toasts and vibration. Each test starts from a freshly
 * set-up activity with no Google account signed in. The HangameActivity tests build that activity
 * from the intent MainActivity started, drive its WebView client or its AppInterface bridge, and
 * then hand its result back to MainActivity themselves through finish(), so the Unity message can
 * be checked.
 */
package com.zalvovan.ma9ma9m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import nmss.app.NmssSa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The redirect URI given to SignInHangame; the tests use it both as the URL that ends sign-in
     * and as an origin whose pages may call login.
     */
    private static final String REDIRECT = "http://localhost:9000/callback";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startActivity() {
        // Signs out, so no test sees an account an earlier test set.
        GoogleSignIn.setLastSignedInAccount(null);
        // setup() runs create, start and resume, so each test begins with a resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Messages logged under any of the given tags, in the order ShadowLog captured them.
     */
    private static List<String> logs(String... tags) {
        return ShadowLog.getLogs().stream().filter(item -> Arrays.asList(tags).contains(item.tag))
                .map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The newest Unity-tagged message; throws IndexOutOfBoundsException when none was logged.
     */
    private static String lastUnityMessage() {
        List<String> messages = logs("Unity");
        return messages.get(messages.size() - 1);
    }

    /**
     * Idles the main looper first so work that a static call posted has run, then pops the next
     * activity started for result, or null when there is none.
     */
    private IntentForResult nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Building HangameActivity from the very intent MainActivity started gives it the same extras,
     * and the request code 4949 is what MainActivity later matches the result against.
     */
    private ActivityController<HangameActivity> signInHangame(boolean real) {
        MainActivity.SetHangameServer(real);
        MainActivity.SignInHangame(REDIRECT);
        IntentForResult started = nextStarted();
        assertEquals(4949, started.requestCode);
        return Robolectric.buildActivity(HangameActivity.class, started.intent).setup();
    }

    private static WebView webView(HangameActivity hangame) {
        return hangame.findViewById(R.id.hangame_webview);
    }

    private static WebViewClient client(HangameActivity hangame) {
        return shadowOf(webView(hangame)).getWebViewClient();
    }

    private static void login(HangameActivity hangame, String text) throws Exception {
        // Reflection with setAccessible reaches login whatever the bridge class's visibility, as
        // the page's script would.
        Object bridge = shadowOf(webView(hangame)).getJavascriptInterface("AppInterface");
        Method login = bridge.getClass().getMethod("login", String.class);
        login.setAccessible(true);
        login.invoke(bridge, text);
    }

    /** Hands the finished HangameActivity's result back to MainActivity, as Android does. */
    private void finish(ActivityController<HangameActivity> hangame) {
        // Only a finishing activity has a result to return, so this fails the test while
        // HangameActivity is still open.
        assertTrue(hangame.get().isFinishing());
        // Passing the original intent lets the shadow find the request code it was started with,
        // so MainActivity's result handling sees 4949.
        shadowOf(activity).receiveResult(hangame.getIntent(), shadowOf(hangame.get()).getResultCode(),
                shadowOf(hangame.get()).getResultIntent());
    }

    @Test
    public void startInitialisesNmssBeforeTheBaseClassAndLoadsTheSettings() {
        // Pausing adds the last two lines, so the expected list pins the whole order: NmssSa's
        // init comes before the Unity player is created, and resume and pause each reach NmssSa
        // before the player.
        controller.pause();
        assertEquals(Arrays.asList("init MainActivity", "player created", "onResume", "player resumed", "onPause", "player paused"),
                logs("NmssSa", "Unity"));
        // Both values must match the nmconfiguration.xml resource the test build packages.
        assertEquals("ma9ma9m", ConfigurationImpl.getInstance().getGameCode());
        assertEquals("#3366FF", SessionImpl.getInstance().getUrl("strokeColor"));
    }

    @Test
    public void getRingerModeSendsTheModeToUnity() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        String[] names = {"SILENT", "VIBRATE", "NORMAL"};
        // Modes run from 0 to 2 and index names directly, so names must stay in AudioManager's
        // constant order: SILENT 0, VIBRATE 1, NORMAL 2.
        for (int mode = AudioManager.RINGER_MODE_SILENT; mode <= AudioManager.RINGER_MODE_NORMAL; mode++) {
            audio.setRingerMode(mode);
            MainActivity.GetRingerMode();
            assertEquals("GameManager.OnGetRingerMode(\"" + names[mode] + "\")", lastUnityMessage());
        }
    }

    @Test
    public void showToastFromTheEnginesThreadShowsTheText() throws Exception {
        // ShowToast is called from another thread, as the engine would call it; joining it and
        // then idling the main looper lets any toast posted to the main thread be shown before the
        // check.
        Thread engine = new Thread(() -> MainActivity.ShowToast("Hello"));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrateVibratesForTheTime() {
        MainActivity.Vibrate(300);
        // The Vibrator shadow records the duration of the last vibrate call in milliseconds.
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void hangameSignInLoadsTheChosenServerAndSendsTheRedirectsQuery() {
        // With false the exact expected URL, including its double ampersand and the redirect
        // appended unencoded, pins the string MainActivity builds for the port-8081 server.
        HangameActivity alpha = signInHangame(false).get();
        assertEquals("http://localhost:8081/oauth2/authorize?response_type=code&inflow=MOBILE_APP&&snsCode=web_all&client_id=ma9ma9m&redirect_uri=" + REDIRECT,
                shadowOf(webView(alpha)).getLastLoadedUrl());

        ActivityController<HangameActivity> hangame = signInHangame(true);
        assertTrue(shadowOf(webView(hangame.get())).getLastLoadedUrl().startsWith("http://localhost:8080/oauth2/authorize?"));
        // Navigating to REDIRECT with a query is not taken over (false), yet it finishes the
        // activity, and only the text after the question mark reaches Unity: code=42&state=x.
        assertFalse(client(hangame.get()).shouldOverrideUrlLoading(webView(hangame.get()), REDIRECT + "?code=42&state=x"));
        finish(hangame);
        assertEquals("GameManager.OnSignInHangame(\"code=42&state=x\")", lastUnityMessage());
    }

    @Test
    public void hangameLoginFromTheServersOrTheRedirectsOriginSendsTheText() throws Exception {
        // Each round opens a fresh sign-in; login is accepted both from the selected server's page
        // and from a page under REDIRECT, and the text passed to it reaches Unity unchanged.
        for (String page : new String[] {"http://localhost:8080/login", REDIRECT + "/page"}) {
            ActivityController<HangameActivity> hangame = signInHangame(true);
            // The page started last decides whether the following login call is accepted.
            client(hangame.get()).onPageStarted(webView(hangame.get()), page, null);
            login(hangame.get(), "token " + page);
            finish(hangame);
            assertEquals("GameManager.OnSignInHangame(\"token " + page + "\")", lastUnityMessage());
        }
    }

    @Test
    public void hangameBackAndTheBackButtonSendAnEmptyResult() {
        ActivityController<HangameActivity> hangame = signInHangame(true);
        // Back on the activity itself ends sign-in and sends Unity an empty string.
        hangame.get().onBackPressed();
        finish(hangame);
        assertEquals("GameManager.OnSignInHangame(\"\")", lastUnityMessage());

        hangame = signInHangame(true);
        // The header's back button cancels too; the count of two shows both paths send the same
        // empty message.
        hangame.get().findViewById(R.id.hangame_header_backbutton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(hangame.get()).getResultCode());
        finish(hangame);
        assertEquals(2, logs("Unity").stream().filter("GameManager.OnSignInHangame(\"\")"::equals).count());
    }

    @Test
    public void hangameRedirectThatStillCarriesRedirectUriIsLoadedNotEnded() {
        HangameActivity hangame = signInHangame(true).get();
        // This URL is on the server but carries REDIRECT inside its redirect_uri query, so it must
        // not end sign-in: the client takes it over (true), loads it itself and keeps the activity
        // open.
        String step = "http://localhost:8080/next?redirect_uri=" + REDIRECT + "?code=1";
        assertTrue(client(hangame).shouldOverrideUrlLoading(webView(hangame), step));
        assertFalse(hangame.isFinishing());
        assertEquals(step, shadowOf(webView(hangame)).getLastLoadedUrl());
    }

    @Test
    public void hangameSslErrorCancelsTheLoad() {
        HangameActivity hangame = signInHangame(true).get();
        boolean[] cancelled = {false};
        // The handler subclass records cancel(); since the SslError passed is null, the test
        // passes only if the client decides without reading it.
        client(hangame).onReceivedSslError(webView(hangame), new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void hangameLoginIsIgnoredBeforeAnyPageOrFromAnotherOrigin() throws Exception {
        HangameActivity hangame = signInHangame(true).get();
        // Before any page has started there is no origin, so login is ignored; a different port
        // and the https scheme are rejected too, so scheme and port must both match.
        login(hangame, "too early");
        assertFalse(hangame.isFinishing());

        client(hangame).onPageStarted(webView(hangame), "http://localhost:7000/login", null);
        login(hangame, "elsewhere");
        client(hangame).onPageStarted(webView(hangame), "https://localhost:8080/login", null);
        login(hangame, "other scheme");
        assertFalse(hangame.isFinishing());
    }

    @Test
    public void securityCallsReachNmssWithTheirArguments() throws Exception {
        // Each call is checked only through the NmssSa line it logs, whose text shows the
        // arguments passed; for example touchesBegan(1.5f, 2f) logs GetPoint 1.5 2.0.
        MainActivity.DetectAppFalsification();
        MainActivity.NmssSaRun("data.bin");
        MainActivity.touchesBegan(1.5f, 2f);
        // The file written into the activity's files directory must give the same value as
        // NmssSa's own getCertValue, while a file never written gives null.
        Files.write(new File(activity.getFilesDir(), "cert.bin").toPath(), new byte[] {1, 2, 3});
        assertEquals(NmssSa.getInstObj().getCertValue("cert.bin"), MainActivity.GetCertValue("cert.bin"));
        assertNull(MainActivity.GetCertValue("missing.bin"));
        assertTrue(logs("NmssSa").containsAll(Arrays.asList("detectApkIntgError true true", "run data.bin", "GetPoint 1.5 2.0",
                "getCertValue cert.bin", "getCertValue missing.bin")));
    }

    @Test
    public void achievementsChangeTheSignedInPlayersAndTheScreensResultReachesUnity() {
        // Signed out, loading and showing achievements do nothing: no screen starts and nothing is
        // logged under MainActivity.
        MainActivity.AchievementLoad();
        MainActivity.ShowAchievements();
        assertNull(nextStarted());
        assertTrue(logs("MainActivity").isEmpty());

        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("achiever"));
        // Expected results: increments add up (3 + 2 = 5 steps), reveal and unlock change only the
        // state, set-step stores 7 while the state stays HIDDEN, and the load logs one line per
        // achievement in id order.
        MainActivity.AchievementUnlock("won");
        MainActivity.AchievementReveal("secret");
        MainActivity.AchievementIncrement("steps", 3);
        MainActivity.AchievementIncrement("steps", 2);
        MainActivity.AchievementSetStep("set", 7);
        MainActivity.AchievementLoad();
        // Idling runs the completion of the load before its log lines are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "task complete:: Reading achievement = Achievement{id=secret, state=REVEALED, steps=0}",
                "task complete:: Reading achievement = Achievement{id=set, state=HIDDEN, steps=7}",
                "task complete:: Reading achievement = Achievement{id=steps, state=HIDDEN, steps=5}",
                "task complete:: Reading achievement = Achievement{id=won, state=UNLOCKED, steps=0}"), logs("MainActivity"));

        MainActivity.ShowAchievements();
        IntentForResult screen = nextStarted();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
        // RESULT_OK is -1, the number the Unity message carries.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals("GameManager.OnAchievementResult(\"-1\")", lastUnityMessage());
    }

    @Test
    public void leaderboardsOpenAllOrOneAndTheScreensResultReachesUnity() {
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("scorer"));
        // An empty and a null id both open the all-leaderboards screen; a named id is started with
        // request code 9004 and travels in the leaderboardId extra.
        MainActivity.ShowLeaderboard("");
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", nextStarted().intent.getAction());
        MainActivity.ShowLeaderboard(null);
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", nextStarted().intent.getAction());

        MainActivity.ShowLeaderboard("weekly");
        IntentForResult screen = nextStarted();
        assertEquals(9004, screen.requestCode);
        assertEquals("weekly", screen.intent.getStringExtra("leaderboardId"));
        // RESULT_CANCELED is 0, hence OnLeaderboardResult with 0.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals("GameManager.OnLeaderboardResult(\"0\")", lastUnityMessage());

        // The submitted score shows up as one Games-tagged line per leaderboard listing its
        // scores.
        MainActivity.LeaderboardSubmitScore("monthly", 1200);
        assertEquals(Arrays.asList("leaderboard monthly scores [1200]"), logs("Games"));
    }

    @Test
    public void otherRequestCodesGoToTheBaseActivity() {
        Intent other = new Intent("other");
        // Request code 1 is not one MainActivity handles itself, so its result must produce no
        // GameManager message for Unity.
        activity.startActivityForResult(other, 1);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent().putExtra("result", "x"));
        assertTrue(logs("Unity").stream().noneMatch(message -> message.startsWith("GameManager.")));
    }
}
