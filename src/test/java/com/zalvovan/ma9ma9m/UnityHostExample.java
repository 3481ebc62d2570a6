/*
 * Plays a scripted session against MainActivity under Robolectric: each script line is split into
 * words, the first word picks a step, and the step either acts for the user, a web page or a
 * plugin, or calls MainActivity's static method of that name with the remaining words converted to
 * its parameter types. After start-up and after every step, report() idles the main looper,
 * delivers what MainActivity started or what HangameActivity returned, and prints new logs,
 * toasts, vibration and the dialog's state, so the output reads as a transcript. The fields carry
 * the open HangameActivity, Play Games screen, dialog and pending JavaScript question from one
 * step to the next, and webView() picks which WebView a step talks to.
 */
package com.zalvovan.ma9ma9m;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvovan.netmarblepc.ZalvovanPCDialog;
import com.zalvovan.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: Android starts MainActivity under Robolectric, and this plays Unity and the other
 * hosts around it, one step a line of the file that -Dscript names (README.md lists the steps).
 * Run it with: mvn -q test -Dtest=UnityHostExample -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * report() echoes only log lines under these tags at DEBUG or above; verbose lines and other
     * tags stay silent.
     */
    private static final List<String> TAGS = Arrays.asList("Unity", "NmssSa", "Games", "MainActivity", "Hangame",
            ZalvovanPCDialog.class.getCanonicalName());

    private MainActivity main;
    /**
     * Set by report() when MainActivity starts HangameActivity and cleared once it has finished;
     * while it is null and no dialog shows, steps that need a WebView throw.
     */
    private ActivityController<HangameActivity> hangame;
    /**
     * Kept so the finished result can be delivered under the intent MainActivity started it with.
     */
    private Intent hangameIntent;
    /**
     * The latest Play Games screen started, which a result step answers; it stays set after being
     * answered.
     */
    private Intent playGamesScreen;
    /**
     * The open PC dialog; report() drops it once it no longer shows.
     */
    private ZalvovanPCDialog dialog;
    /**
     * The JsResult of the latest alert or confirm, read back by the answer step.
     */
    private JsResult question;
    /**
     * How many ShadowLog entries report() has already gone past, so each line prints only once.
     */
    private int logsShown;
    /**
     * Toast count already reported; if several toasts appear in one step only the newest text is
     * printed.
     */
    private int toastsShown;

    @Test
    public void run() throws Exception {
        // Reporting right after setup prints what starting the activity did before any script
        // step.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        report();
        // The path comes from the script system property; without it Paths.get receives null and
        // throws NullPointerException.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            List<String> words = new ArrayList<>();
            // A word is either a double-quoted run, kept without its quotes and with its spaces,
            // or a run of non-space characters; for example login "a b" c gives login, a b and c.
            // A word cannot contain a quote.
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // The comment check is on the raw line, so a # after leading spaces is treated as a
            // step.
            if (words.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(words.get(0), words.subList(1, words.size()));
            report();
        }
    }

    private void step(String name, List<String> args) throws Exception {
        // Arguments are rejoined with single spaces, so one-text steps such as title or login take
        // their text unquoted, though runs of spaces collapse to one.
        String text = String.join(" ", args);
        switch (name) {
            case "ringer": // the user sets the ringer: SILENT, VIBRATE or NORMAL
                // The list position equals AudioManager's constant; any other word gives -1, which
                // is passed on unchanged.
                main.getSystemService(AudioManager.class).setRingerMode(Arrays.asList("SILENT", "VIBRATE", "NORMAL").indexOf(text));
                return;
            case "signin": // the Play Games plugin signs an account in, or out
                // The whole joined text becomes the account's constructor argument.
                GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount(text));
                return;
            case "signout":
                GoogleSignIn.setLastSignedInAccount(null);
                return;
            case "result": // the open Play Games screen closes with a result code
                // Answers the screen report() recorded; the code is parsed as a plain integer,
                // such as -1 for RESULT_OK, and is null-intent before any screen opened.
                shadowOf(main).receiveResult(playGamesScreen, Integer.parseInt(text), null);
                return;
            case "page": // the page goes to a URL, which the WebView loads unless its client takes it over
                // As in a WebView, the client sees the URL first and loadUrl runs only when it
                // declines it.
                if (!client().shouldOverrideUrlLoading(webView(), text)) {
                    webView().loadUrl(text);
                }
                return;
            case "fail": // a page's load fails
                // Replays a failing load in the order a WebView reports it, so the client sees the
                // error between start and finish.
                client().onPageStarted(webView(), text, null);
                client().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", text);
                client().onPageFinished(webView(), text);
                return;
            case "title": // the page finishes with this title
                // An anonymous WebView overriding getTitle supplies the title text, while the URL
                // passed is the real WebView's current one.
                client().onPageFinished(new WebView(main) {
                    @Override
                    public String getTitle() {
                        return text;
                    }
                }, webView().getUrl());
                return;
            case "login": // the page's script calls AppInterface.login(text)
                Object bridge = shadowOf(webView()).getJavascriptInterface("AppInterface");
                Method login = bridge.getClass().getMethod("login", String.class);
                login.setAccessible(true);
                login.invoke(bridge, text);
                return;
            case "alert": // the page's script calls alert(text) or confirm(text)
            case "confirm":
                // The receiver does nothing; the shadow still records whether the result was
                // confirmed or cancelled, which the answer step reads.
                question = new JsResult(r -> { });
                if (name.equals("alert")) {
                    shadowOf(webView()).getWebChromeClient().onJsAlert(webView(), webView().getUrl(), text, question);
                } else {
                    shadowOf(webView()).getWebChromeClient().onJsConfirm(webView(), webView().getUrl(), text, question);
                }
                System.out.println("dialog on the activity: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                return;
            case "answer": // the user answers the alert: ok or cancel
                // ok clicks the positive button and any other word the negative one.
                ShadowAlertDialog.getLatestAlertDialog().getButton(text.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Prints true only when the answer confirmed the result and it carries true.
                System.out.println("page got " + (!shadowOf(question).wasCancelled() && question.getResult()));
                return;
            case "back": // Back is pressed
                // Back goes to the dialog while it shows, otherwise to HangameActivity, which must
                // then be open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    hangame.get().onBackPressed();
                }
                return;
            case "close": // the dialog's close button is tapped
                // Views are found by resource name through Utils.getViewId, so a name with no
                // resource gives id 0 and no view.
                dialog.findViewById(Utils.getViewId(main, "nm_zalvovan_pc_view_close")).performClick();
                return;
            case "retry": // the dialog's error view is tapped; a reload starts and finishes the page again
                // The page's start and finish are replayed only when the tap actually made the
                // WebView reload, as the client would see after a real reload.
                int reloads = shadowOf(webView()).getReloadInvocations();
                dialog.findViewById(Utils.getViewId(main, "nm_zalvovan_pc_view_error_layout")).performClick();
                if (shadowOf(webView()).getReloadInvocations() > reloads) {
                    client().onPageStarted(webView(), webView().getUrl(), null);
                    client().onPageFinished(webView(), webView().getUrl());
                }
                return;
            case "cookie": // the server sets a cookie for a URL
                // Takes exactly two words, the URL and then the cookie text; quote the cookie if
                // it holds spaces.
                CookieManager.getInstance().setCookie(args.get(0), args.get(1));
                return;
            case "pcdialog": // a caller opens the PC sign-in dialog: PC URL, member URL, common-auth URL
                // The three URLs are passed in the order the step names them, and the listener
                // prints the code, message and both tokens.
                dialog = new ZalvovanPCDialog(main, R.style.CutOutTheme, args.get(0), args.get(1), args.get(2));
                dialog.setSignInListener((r, publicToken, persistentToken) -> System.out.println(
                        "listener got " + r.getCode() + " " + r.getMessage() + ", tokens " + publicToken + " " + persistentToken));
                dialog.show();
                // Replays the first page's load so the client has seen it before the next step.
                loadPages();
                return;
            default: // Unity calls MainActivity's public static method of that name
                for (Method method : MainActivity.class.getMethods()) {
                    // Matching is by name, static modifier and argument count only; the first such
                    // method getMethods returns is used, and its order is unspecified, so
                    // overloads with the same count are not told apart.
                    if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == args.size()) {
                        Object[] values = new Object[args.size()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = convert(method.getParameterTypes()[i], args.get(i));
                        }
                        // Only non-void returns are printed; replies to Unity surface through the
                        // logs report() prints.
                        Object returned = method.invoke(null, values);
                        if (method.getReturnType() != void.class) {
                            System.out.println("returned " + returned);
                        }
                        return;
                    }
                }
                // Reached for an unknown name and for a known name with the wrong number of
                // arguments.
                throw new IllegalArgumentException("no step or MainActivity method: " + name);
        }
    }

    /**
     * Any non-primitive parameter, such as String, gets the word itself; a malformed number throws
     * NumberFormatException, while any boolean word other than true (ignoring case) gives false.
     */
    private static Object convert(Class<?> type, String word) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        }
        return word;
    }

    /** The WebView of the open dialog, or else of the open HangameActivity. */
    private WebView webView() {
        // The dialog wins while it shows; otherwise hangame must be set or this throws.
        if (dialog != null && dialog.isShowing()) {
            return dialog.findViewById(Utils.getViewId(main, "nm_zalvovan_pc_view_webview"));
        }
        return hangame.get().findViewById(R.id.hangame_webview);
    }

    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    /** The page that the WebView was opened on starts and finishes, and so do the later ones. */
    private void loadPages() {
        // The last loaded URL is reported as started and finished so the client records that page,
        // then the shadow's own successful-load callbacks run as well.
        client().onPageStarted(webView(), shadowOf(webView()).getLastLoadedUrl(), null);
        client().onPageFinished(webView(), shadowOf(webView()).getLastLoadedUrl());
        shadowOf(webView()).performSuccessfulPageLoadClientCallbacks();
    }

    /** Prints what came back: activities started, results, Unity's messages, toasts, vibration. */
    private void report() {
        // Idling first makes work the step posted, such as starting an activity, happen before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity started for result since the last report, not just the first.
        for (IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            System.out.println("started " + started.intent + " for result " + started.requestCode);
            // A started HangameActivity is built from its intent and its first page replayed; Play
            // Games screens are only remembered, recognised by their action prefix.
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(HangameActivity.class.getName())) {
                hangameIntent = started.intent;
                hangame = Robolectric.buildActivity(HangameActivity.class, hangameIntent).setup();
                System.out.println("HangameActivity loads " + shadowOf(webView()).getLastLoadedUrl());
                loadPages();
            } else if (started.intent.getAction().startsWith("com.google.android.gms.games")) {
                playGamesScreen = started.intent;
            }
        }
        // The finished activity's result is delivered under its starting intent, then the activity
        // is destroyed and forgotten so the next sign-in starts fresh.
        if (hangame != null && hangame.get().isFinishing()) {
            System.out.println("HangameActivity finished");
            shadowOf(main).receiveResult(hangameIntent, shadowOf(hangame.get()).getResultCode(), shadowOf(hangame.get()).getResultIntent());
            hangame.destroy();
            hangame = null;
        }
        // Idles again so anything MainActivity posted in reply to that result runs before the logs
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
            if (item.type >= Log.DEBUG && TAGS.contains(item.tag)) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        logsShown = logs.size();
        // Comparing counts means several toasts in one step print only the latest text.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        Vibrator vibrator = main.getSystemService(Vibrator.class);
        // Cancelling after printing stops the same vibration being reported again at the next
        // step.
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("vibrating for " + shadowOf(vibrator).getMilliseconds() + " ms");
            vibrator.cancel();
        }
        if (dialog != null) {
            TextView title = dialog.findViewById(Utils.getViewId(main, "nm_zalvovan_pc_view_title"));
            ColorDrawable stroke = (ColorDrawable) dialog.findViewById(Utils.getViewId(main, "nm_zalvovan_pc_stroke_view")).getBackground();
            System.out.println("dialog " + (dialog.isShowing() ? "showing" : "closed") + ", title \"" + title.getText()
                    + "\", error view " + (dialog.findViewById(Utils.getViewId(main, "nm_zalvovan_pc_view_error_layout")).isShown() ? "shown" : "hidden")
                    + String.format(", stroke #%06X", stroke.getColor() & 0xFFFFFF));
            // A closed dialog is reported once more and then dropped, so back and webView() fall
            // back to HangameActivity.
            if (!dialog.isShowing()) {
                dialog = null;
            }
        }
    }
}
