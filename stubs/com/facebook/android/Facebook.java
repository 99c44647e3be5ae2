package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the Facebook SDK's session. It holds the app id, the access token and its expiry.
 * There is no Facebook service to reach here: sign-in, dialogs and Graph requests report that
 * through their listeners, while a restored token and logout work locally.
 */
public final class Facebook {

	private final String appId;
	private volatile String accessToken;
	/** Expiry in epoch milliseconds; 0 means the token does not expire. */
	private volatile long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Whether the session holds a token that has not expired. */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The access token, or null. */
	public String getAccessToken() {
		return accessToken;
	}

	/** The token's expiry in epoch milliseconds (0: none). */
	public long getAccessExpires() {
		return accessExpires;
	}

	/** Sets the access token. */
	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Sets the token's expiry in epoch milliseconds (0: none). */
	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	/**
	 * Signs in with the given permissions. No sign-in service is reachable here, so the listener
	 * is told of the failure.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available"));
	}

	/**
	 * Takes the result of the sign-in activity. This stand-in starts no such activity, so there
	 * is nothing to take.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shows the Graph dialog for action with params. No dialog service is reachable here, so the
	 * listener is told of the failure.
	 */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		listener.onError(new DialogError("Facebook dialog \"" + action + "\" is not available"));
	}

	/**
	 * Requests graphPath and returns the raw reply. Without a valid token this fails as the Graph
	 * service would ({@link FacebookError}); with one it fails because no Graph service is
	 * reachable here.
	 */
	public String request(String graphPath) throws IOException {
		if (!isSessionValid()) {
			throw new FacebookError("An active access token is needed to request " + graphPath);
		}
		throw new IOException("Facebook is not reachable to request " + graphPath);
	}

	/** Drops the token and its expiry; returns the reply "true". */
	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/** Told how a sign-in or a share dialog of {@link Facebook} ended. */
	public interface DialogListener {

		/** The dialog completed with these values. */
		void onComplete(Bundle values);

		/** The user cancelled. */
		void onCancel();

		void onError(DialogError error);

		void onFacebookError(FacebookError error);
	}
}
