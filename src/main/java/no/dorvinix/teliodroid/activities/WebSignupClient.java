/*
 * Watches the sign-up page's navigations inside a WebView: a URL holding the success marker
 * records the sign-up and finishes the activity with RESULT_OK, one holding the failure marker
 * finishes it with result code 1, and any other URL loads into the same view.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebSignupClient extends WebViewClient {
    private WebEnterPinActivity activity;

    WebSignupClient(WebEnterPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL is left to the WebView's default handling.
        if (url == null)
            return false;

        if (url.contains("elgrande:signup:ok:")) {
            WebEnterPinActivity.onSignupSuccess(url);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        else if (url.contains("elgrande:signup:failure:")) {
            activity.setResult(1);
            activity.finish();
        }
        else {
            view.loadUrl(url);
        }

        // Handled here: the WebView neither loads the page a second time nor tries the elgrande: URLs.
        return true;
    }
}
