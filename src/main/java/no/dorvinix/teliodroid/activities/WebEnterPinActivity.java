/*
 * Shows the PIN entry web page in a full-screen WebView, with the device key passed as a query
 * parameter and navigation handled by WebSignupClient. onSignupSuccess parses a signup result
 * string and sets the app's verified flag when it says verified=yes. Back finishes the activity
 * with RESULT_CANCELED.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.graphics.PixelFormat;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.app.TeliodroidApp;

public class WebEnterPinActivity extends Activity{
	private static final String TAG = WebEnterPinActivity.class.getName();
	private WebViewClient webClient = new WebSignupClient(this);

	// Parses the key/value pairs of a signup result and marks the account as verified
	static void onSignupSuccess(String result) {
		Map<String, String> values = new HashMap<String, String>();
		// The prefix is stripped and the rest is split on "&"; for example,
		// "elgrande:signup:ok:verified=yes&x=a%20b" gives verified to "yes" and x to "a b". Pairs
		// like "a=b=c" or "k=" don't split into exactly two parts and are skipped, and a repeated
		// key keeps its last value.
		for (String pair : result.replace("elgrande:signup:ok:", "").split("&")) {
			if (pair.contains("=")) {
				String[] keyValue = pair.split("=");
				if (keyValue.length == 2) {
					values.put(keyValue[0], URLDecoder.decode(keyValue[1]));
				}
			}
		}
		// The match ignores case, so "YES" also counts; any other value leaves the flag untouched
		// and never sets it to false.
		if (values.containsKey("verified") && "yes".equalsIgnoreCase(values.get("verified"))) {
			TeliodroidApp.getInstance().setVerified(true);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layouts.web);
        WebView webView = (WebView)findViewById(Ids.webView);
		TeliodroidApp app = TeliodroidApp.getInstance();

		// Only on API level 9 and above
		if (Integer.parseInt(Build.VERSION.SDK) > 8) {
			webView.setScrollBarStyle(2);
		}
		webView.setWebViewClient(webClient);		
		WebSettings settings = webView.getSettings();
		// JavaScript is on for the page, and the WebView doesn't offer to save passwords.
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		String deviceKey = app.getPreferences().getOrCreateId(false);
		String fullUrl = "https://signup.example/skycall/signup/enterpinfromsms?deviceKey="+deviceKey;
		webView.loadUrl(fullUrl);
		
		// Requests a 32-bit window format with dithering and a window that fills the screen.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed and cancels the activity instead of stepping back through the web
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
