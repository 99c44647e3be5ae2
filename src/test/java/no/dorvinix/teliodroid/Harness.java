package no.dorvinix.teliodroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import no.dorvinix.stubs.host.Host;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.activities.AppSettingsActivity;
import no.dorvinix.teliodroid.activities.MainActivity;
import no.dorvinix.teliodroid.activities.Tabs;
import no.dorvinix.teliodroid.activities.WebEnterPinActivity;
import no.dorvinix.teliodroid.activities.WebSignupActivity;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests do in the user's place: start the app, the network state, a browser for the
 * operator's pages, and waiting for the app's background threads. The host's part (starting what
 * the app asks for) is no.dorvinix.stubs.host.Host's.
 */
public final class Harness {

    /** The number and name that startApp signs up with. */
    public static final String NUMBER = "4790000001", NAME = "Kari Nordmann";

    private static Tabs tabs;

    private Harness() {
    }

    /**
     * Starts the app as its user does, against server: launches it (see launched) and signs the
     * device up with NUMBER and NAME on the flavour's signup page; SKYCALL's number is then verified
     * with the PIN from the SMS on the settings' "Verify number" row (see enterPin). Returns Tabs once
     * the dialer (tab 0) has been told REGISTER_OK.
     */
    public static Tabs startApp(StandInServer server) throws Exception {
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        MainActivity dialer = launched();
        String flavor = TeliodroidApp.getAppFlavor();
        if (flavor.equals("STANDALONE_APP")) {
            // The service opened support_url in the browser; the user signs up and comes back.
            waitFor("signup", () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent signup = shadowOf(app).getNextStartedActivity();
            Host.start(signup);
            browse(signup.getDataString());
            browse(signup.getDataString() + "&number=" + NUMBER + "&name=" + URLEncoder.encode(NAME, "UTF-8"));
            Host.resume();
        } else {
            // The dialer opened WebSignupActivity: the user fills in its page.
            WebSignupActivity signup = follow(WebSignupActivity.class);
            follow(signup, appLink(submitSignupPage(flavor.equals("GOJI_APP") ? "goji" : "skycall")));
            ended(signup, dialer);
        }
        waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        if (flavor.equals("SKYCALL_APP")) {
            shadowOf(dialer).clickMenuItem(Ids.menuSettings);
            AppSettingsActivity settings = follow(AppSettingsActivity.class);
            ended(enterPin(settings, server.pinSentTo(NUMBER)), settings);
            follow(AppSettingsActivity.class).onBackPressed(); // started over without the row; back to the dialer
            Host.resume();
        }
        return tabs;
    }

    /**
     * The app installed and launched as its user launches it, up to the dialer, not signed up:
     * registers the provider stand-ins and the manifest's receivers, turns Wi-Fi on, then launch().
     */
    public static MainActivity launched() throws Exception {
        Host.registerProviders();
        Host.registerReceivers();
        network(true, false);
        return launch();
    }

    /**
     * The user taps the launcher: the splash, touched to go on; the app is followed to Tabs and its
     * service started. Returns the dialer.
     */
    public static MainActivity launch() {
        Host.launch().get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tabs = follow(Tabs.class);
        Host.startNextService();
        return (MainActivity) tabs.getLocalActivityManager().getActivity("dialer");
    }

    /**
     * On the settings screen, the "Verify number" row's button, and on the PIN page that it opens
     * the PIN submitted: returns the page, finished with its result.
     */
    public static WebEnterPinActivity enterPin(AppSettingsActivity settings, String pin) throws Exception {
        LinearLayout table = (LinearLayout) settings.findViewById(Ids.settings_table);
        table.getChildAt(6).findViewById(Ids.setting_button).performClick();
        WebEnterPinActivity page = follow(WebEnterPinActivity.class);
        follow(page, appLink(browse(shadowOf(webView(page)).getLastLoadedUrl() + "&pin=" + pin)));
        return page;
    }

    /** The bundled signup page submitted for this app's service (skycall, goji) with NUMBER and NAME: the page it leads to. */
    public static String submitSignupPage(String service) throws Exception {
        String page;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("index.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher action = Pattern.compile("formaction=\"([^\"]*/" + service + "/signup)\"").matcher(page);
        if (!action.find()) {
            throw new AssertionError("no " + service + " signup on " + page);
        }
        return browse(action.group(1) + "?number=" + NUMBER + "&name=" + URLEncoder.encode(NAME, "UTF-8") + "&country=");
    }

    /** The app link (elgrande:...) that a page goes on to. */
    public static String appLink(String page) {
        Matcher link = Pattern.compile("href=\"(elgrande:[^\"]+)\"").matcher(page);
        if (!link.find()) {
            throw new AssertionError("no app link on " + page);
        }
        return link.group(1);
    }

    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(Ids.webView);
    }

    /** The activity's page leads on to url: its WebView's client is asked. */
    public static void follow(Activity activity, String url) {
        shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    /** The activity has finished: its result goes back to the one that asked, which shows again. */
    public static void ended(Activity ended, Activity requester) {
        if (!ended.isFinishing()) {
            throw new AssertionError(ended + " has not finished");
        }
        shadowOf(requester).receiveResult(ended.getIntent(), shadowOf(ended).getResultCode(), shadowOf(ended).getResultIntent());
        Host.resume();
    }

    /** Selects the tab of the Tabs that startApp returned, and returns the tab's activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(String tag) {
        tabs.getTabHost().setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) tabs.getLocalActivityManager().getActivity(tag);
    }

    /**
     * Starts the activity that the app asked for last, over the current one (see Host.start), and
     * returns it; fails unless it is a type.
     */
    public static <T extends Activity> T follow(Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> started = Host.start(intent);
        if (started == null || !type.isInstance(started.get())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", the app started " + intent);
        }
        return type.cast(started.get());
    }

    /** Sets the Wi-Fi and mobile data connections that ConnectivityManager reports. */
    public static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a browser shows for url (GET), trusting the stand-in server's certificate. */
    public static String browse(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c instanceof HttpsURLConnection) {
            ((HttpsURLConnection) c).setSSLSocketFactory(StandInServer.clientContext().getSocketFactory());
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
