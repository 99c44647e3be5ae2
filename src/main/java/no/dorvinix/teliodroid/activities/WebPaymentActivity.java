/*
 * Opens the payment web page in a full-screen WebView, with the device key in the query string and
 * navigation handled by PaymentWebViewClient. Cache, history and form data are cleared before
 * loading, so nothing from an earlier page session is reused. Back falls through to the default
 * Activity behaviour.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.app.TeliodroidApp;

public class WebPaymentActivity extends Activity {

	private static final String TAG = WebPaymentActivity.class.getName();

	private WebViewClient webClient = new PaymentWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Layouts.web);
		TeliodroidApp app = TeliodroidApp.getInstance();
		WebView webView = (WebView) findViewById(Ids.webView);

		// Only on API level 9 and above
		if (Integer.parseInt(Build.VERSION.SDK) > 8) {
			// Runs only on API level 9 and above, where SDK parses to more than 8.
			webView.setScrollBarStyle(2);
		}
		// true also deletes the cached files on disk, not only those in memory.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		
		webView.setWebViewClient(webClient);
		WebSettings settings = webView.getSettings();
		// JavaScript is on for the page, and password saving is off.
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		String deviceKey = app.getPreferences().getOrCreateId(false);
		String fullUrl = "https://signup.example/skycall/payment?deviceKey=" + deviceKey;
		webView.loadUrl(fullUrl);

		// Same window setup as the other web activities: 32-bit format, dithering and full-screen
		// layout.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}
}
