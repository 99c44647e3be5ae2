/*
 * Runs the signup flow from a bundled HTML page in a full-screen WebView. The WebView client is
 * chosen by app flavor: SignupErrorWebViewClient for GOJI_APP and SignupUrlWebViewClient for
 * SKYCALL_APP. storeSignupResult turns a result string into a stored provisioning URL and device
 * key. On SDK 10 and below the SIM country is passed to the page as a query parameter. Back
 * finishes the activity with RESULT_CANCELED.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.PreferenceStore;

/**
 * Web based signup.
 */
public class WebSignupActivity extends Activity {
    private static final String TAG = WebSignupActivity.class.getName();
    /**
     * Both clients are created for every instance, but onCreate attaches at most one of them.
     */
    private WebViewClient skycallClient = new SignupUrlWebViewClient(this);
    private WebViewClient gojiClient = new SignupErrorWebViewClient(this);

    // Parses a signup result and stores the provisioning URL and device key; returns false if they are missing
    static boolean storeSignupResult(String result) {
        Map<String, String> values = new HashMap<String, String>();
        // Same parsing as in WebEnterPinActivity: "&"-separated pairs with URL-decoded values,
        // skipping pairs that don't split into exactly two parts.
        for (String pair : result.replace("elgrande:signup:ok:", "").split("&")) {
            if (pair.contains("=")) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    values.put(keyValue[0], URLDecoder.decode(keyValue[1]));
                }
            }
        }
        boolean stored;
        // Both keys must be present; otherwise nothing is stored and false is returned.
        if (values.containsKey("deviceKey") && values.containsKey("provLocation")) {
            Formatter formatter = new Formatter();
            // provLocation is the format pattern and deviceKey its argument; for example, "p/%s"
            // with "k" gives "p/k", and a pattern with no specifier is stored unchanged.
            formatter.format(values.get("provLocation"), values.get("deviceKey"));
            String provisioningUrl = formatter.toString();
            PreferenceStore preferences = TeliodroidApp.getInstance().getPreferences();
            preferences.setProvisioningUrl(provisioningUrl);
            // The provisioning URL is written before the device key.
            preferences.storeId(values.get("deviceKey"));
            stored = true;
        } else {
            stored = false;
        }
        return stored;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar; has to be done before setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(Layouts.web);
        final TeliodroidApp app = TeliodroidApp.getInstance();
        final int androidSdkVersion = Integer.parseInt(Build.VERSION.SDK);

        final WebView webView = (WebView) findViewById(Ids.webView);

        // Only on API level 9 and above
        if (androidSdkVersion > 8) {
            webView.setScrollBarStyle(2);
        }

        // Clears cached files, history and form data so that signup starts with no earlier page
        // state.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        final String appFlavor = TeliodroidApp.getAppFlavor();
        // For any other flavor no client is set, and the WebView keeps its default handling of
        // navigation.
        if ("GOJI_APP".equals(appFlavor)) {
            webView.setWebViewClient(gojiClient);
        } else if ("SKYCALL_APP".equals(appFlavor)) {
            webView.setWebViewClient(skycallClient);
        }

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);

        // On SDK 11 and above the page loads with no country parameter.
        String signupUrlWithCountryCode = "file:///android_asset/index.html";

        if (androidSdkVersion <= 10) {
            // Pass the SIM country on older devices
            String countryCodeFix = app.getSimCountry();
            signupUrlWithCountryCode = "file:///android_asset/index.html?countryCode=" + countryCodeFix;
        }

        webView.loadUrl(signupUrlWithCountryCode);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed and cancels the whole signup instead of going back a page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
