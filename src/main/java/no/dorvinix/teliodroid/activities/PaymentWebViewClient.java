/*
 * Watches the payment WebView's navigation for two custom URL prefixes that end the activity:
 * elgrande:payment:ok gives RESULT_OK and elgrande:payment:failed gives RESULT_FIRST_USER. Any
 * other URL is loaded in the same view.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PaymentWebViewClient extends WebViewClient {

  private WebPaymentActivity activity;
  
  PaymentWebViewClient(WebPaymentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // A null URL is neither loaded nor ends the activity.
    if (url != null) {
      if (url.startsWith("elgrande:payment:ok")) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      } else if (url.startsWith("elgrande:payment:failed")) {
        activity.setResult(Activity.RESULT_FIRST_USER);
        activity.finish();
      } else {
        view.loadUrl(url);
      }
    }
    // Handled here: the WebView neither loads the page a second time nor tries the elgrande: URLs.
    return true;
  }
}
