/*
 * Reacts to a Facebook login from the info screen. On success it shows a toast, makes the action
 * button visible, requests "me" and "me/friends" through sessionHelper, and refreshes the login
 * state. On error it shows the failure text with the error put into it.
 */
package no.dorvinix.teliodroid.activities;

import android.content.res.Resources;
import android.widget.Toast;

import java.util.Formatter;

import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.activities.facebook.LoginCallback;

public final class FacebookInfoCallback implements LoginCallback {

  private InfoActivity activity;
  private Resources resources;

  public FacebookInfoCallback(InfoActivity activity) {
    this.activity = activity;
    this.resources = activity.getResources();
  }

  @Override
  public final void onSuccess() {
    // 0 is Toast.LENGTH_SHORT here and View.VISIBLE on the next line.
    Toast.makeText(activity, resources.getString(Strings.facebookLoggedIn), 0).show();
    activity.actionButton.setVisibility(0);
    activity.sessionHelper.request("me", new FacebookResponseHandler(activity));
    activity.sessionHelper.request("me/friends", new InfoFacebookFriendsCallback(activity));
    this.activity.updateLoginState();
  }

  @Override
  public final void onError(String error) {
    Formatter formatter = new Formatter();
    formatter.format(resources.getString(Strings.facebookLoginFailed), error);
    Toast.makeText(activity, formatter.toString(), 0).show();
  }
}
