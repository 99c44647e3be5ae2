package no.dorvinix.teliodroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import no.dorvinix.stubs.host.Host;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.activities.Tabs;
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
     * Starts the app as its user does, against server: registers the provider stand-ins and the
     * manifest's receivers, turns Wi-Fi on, launches the launcher (the splash, touched to go on), follows the app to Tabs and
     * its service, and signs the device up with NUMBER and NAME on the flavour's signup page.
     * Returns Tabs once the dialer (tab 0) has been told REGISTER_OK.
     */
    public static Tabs startApp(StandInServer server) throws Exception {
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        Host.registerProviders();
        Host.registerReceivers();
        network(true, false);
        Host.launch().get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tabs = follow(Tabs.class);
        Host.startNextService();
        waitFor("signup", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent signup = shadowOf(app).getNextStartedActivity();
        String flavor = TeliodroidApp.getAppFlavor();
        if (flavor.equals("STANDALONE_APP")) {
            // The service opened support_url in the browser; the user signs up and comes back.
            Host.start(signup);
            browse(signup.getDataString());
            browse(signup.getDataString() + "&number=" + NUMBER + "&name=" + URLEncoder.encode(NAME, "UTF-8"));
            Host.resume();
        } else {
            // The dialer asked for WebSignupActivity: its page's result, and for SkyCall the SMS PIN.
            String page = browse("https://signup.example/" + (flavor.equals("GOJI_APP") ? "goji" : "skycall")
                    + "/signup?number=" + NUMBER + "&name=" + URLEncoder.encode(NAME, "UTF-8"));
            Matcher link = Pattern.compile("href=\"(elgrande:[^\"]+)\"").matcher(page);
            Method isSignupSuccessful = WebSignupActivity.class.getDeclaredMethod("isSignupSuccessful", String.class);
            isSignupSuccessful.setAccessible(true);
            if (!link.find() || !(Boolean) isSignupSuccessful.invoke(null, link.group(1))) {
                throw new AssertionError("signup failed: " + page);
            }
            Activity dialer = tab("dialer");
            shadowOf(dialer).receiveResult(signup, Activity.RESULT_OK, null);
            if (flavor.equals("SKYCALL_APP")) {
                // The PIN from the SMS goes in on the server's page, then provisioning runs again.
                waitFor("PIN state", () -> app.getProvisionStatus() == CallState.PROVISION_PROGRESS_OTP);
                browse("https://signup.example/skycall/signup/enterpinfromsms?deviceKey="
                        + app.getPreferences().getOrCreateId(false) + "&pin=" + server.pinSentTo(NUMBER));
                app.getService().provisionAndStart(null);
            }
        }
        waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        return tabs;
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
