/*
 * Asks the user server for the active number's remaining credit balance and returns it as a
 * string. It returns null when no server URL is configured, when the request throws, or when the
 * reply lacks a "credits" value. fetchCredits builds Basic credentials from the active number and
 * the stored id and sends a GET with Accept application/json through HttpRequests. It then hands
 * the body text to parseCredits.
 */
package no.dorvinix.teliodroid.http;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsFetcher {
	private static final String logTag = CreditsFetcher.class.getName();
	
	public static String fetchCredits(Context context) {
		String remainingCredits = null;
		
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userName = app.getActiveNumber();
		String storedId = app.getPreferences().getOrCreateId(true);
		// The credentials are "number:id" in Base64 with NO_WRAP, because a line break inside the
		// value would split the Authorization header. HttpRequests adds the "Basic " prefix
		// itself.
		String credentials = String.format ("%s:%s", userName, storedId);
		String base64Cred = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);		
		
		String urlBase = app.getUserServerUrl();
		if (urlBase != null) {
			StringBuffer url = new StringBuffer (urlBase);
			
			if (!urlBase.endsWith("/")) {
				url.append("/");
			}
			url.append(userName);
			url.append("/credits");
			String userAgent = app.getUserAgent();
			String[] response;
			
			try {
				response = HttpRequests.fetchRequestWithAccept(context, url.toString(), "",
						userAgent, base64Cred, HttpMethod.GET, "application/json");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				response = null;
			} catch (CertificateException e) {
				e.printStackTrace();
				response = null;
			} catch (KeyStoreException e) {
				e.printStackTrace();
				response = null;
			} catch (IOException e) {
				e.printStackTrace();
				response = null;
			}
			
			if (response != null && response.length == 2) {
				remainingCredits = parseCredits(response[0]);
			} else {
				remainingCredits = null;
			}
		}
		return remainingCredits;
	}

	/**
	 * Returns the top-level "credits" value, or null when the text is not a JSON object or has no
	 * such key. JSONObject.getString coerces a numeric value to its string form, so 42 comes back
	 * as "42".
	 */
	private static String parseCredits(String jsonStr) {
		String credits = null;
		try {
			JSONObject json = new JSONObject (jsonStr);
			credits = json.getString("credits");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return credits;
	}
}
