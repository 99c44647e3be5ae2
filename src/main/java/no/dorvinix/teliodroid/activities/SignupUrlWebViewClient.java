/*
 * Ends the signup WebView on two custom URL prefixes and loads every other URL in place. An
 * elgrande:signup:ok: URL goes whole to WebSignupActivity.storeSignupResult, and RESULT_OK is set
 * only if that returns true. Otherwise RESULT_FIRST_USER is set, the same code an
 * elgrande:signup:failure: URL gets.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SignupUrlWebViewClient extends WebViewClient {
  
  private WebSignupActivity activity;
  
  SignupUrlWebViewClient(WebSignupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url != null) {
      if (url.startsWith("elgrande:signup:ok:")) {
        if (WebSignupActivity.storeSignupResult(url)) {
          activity.setResult(Activity.RESULT_OK);
        } else {
          activity.setResult(Activity.RESULT_FIRST_USER);
        }
        activity.finish();
      } else if (url.startsWith("elgrande:signup:failure:")) {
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
