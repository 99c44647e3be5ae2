package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Signup WebView client that also receives page and SSL errors. URL handling matches
 * SignupUrlWebViewClient.
 */
final class SignupErrorWebViewClient extends WebViewClient {
  
  private WebSignupActivity activity;
  
  SignupErrorWebViewClient(WebSignupActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // The default handling cancels the load, so a page with a certificate error is not shown.
    super.onReceivedSslError(view, handler, error);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url != null) {
      // An ok URL only gives RESULT_OK if storeSignupResult accepts it. Both outcomes finish the
      // activity.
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
