/*
 * Registers an external service account id for a phone number on the user server. It POSTs the
 * JSON object {"serviceName", "externalId"} to base + number + "/xids", with Basic credentials
 * made from the active number and the stored id. It returns false when no server URL is set, when
 * the JSON cannot be built, or when the request throws. Otherwise it returns true; the server's
 * reply is not read for the result.
 */
package no.dorvinix.teliodroid.http;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.json.JSONException;
import org.json.JSONStringer;

public class ServiceRegistrar {
	private static final String logTag = ServiceRegistrar.class.getName();
	
	public static boolean registerExternalService(Context context, String externalId, String number, ServiceType service) {
		String[] response;
		TeliodroidApp app = TeliodroidApp.getInstance();
		String userAgent = app.getUserAgent();
		
		String urlBase = app.getUserServerUrl();		
		if (urlBase == null) {
			return false;
		}
		StringBuffer url = new StringBuffer(urlBase);
		url.append(number);
		url.append("/xids");
		
		JSONStringer jsonRequest = new JSONStringer();
		try {
			jsonRequest.object()
			.key("serviceName").value(service.toString())
			.key("externalId").value(externalId)
			.endObject();
		}
		catch (JSONException e) {
			Log.e(logTag,"Error creating service json request" + e.getMessage());
			e.printStackTrace();
			return false;
		}
		 
		String json = jsonRequest.toString();
				
		try {
			
			// The credentials always use the active number, which can differ from the number
			// placed in the URL path.
			String activeNumber = app.getActiveNumber();
			String storedId = app.getPreferences().getOrCreateId(true);
			
			String credentials = String.format ("%s:%s", activeNumber, storedId);
			// The credentials are encoded in the same "number:id" Base64 NO_WRAP form that
			// HttpRequests prefixes with "Basic ".
			String base64Cred = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
			
			response = HttpRequests.sendRequest(context, url.toString(), json, userAgent, base64Cred, HttpMethod.POST, "application/json");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(logTag,"Error registering external service account: " + e.getMessage());
			return false;
		} catch (CertificateException e) {
			e.printStackTrace();
			Log.e(logTag,"Error registering external service account: " + e.getMessage());
			return false;
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Log.e(logTag,"Error registering external service account: " + e.getMessage());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag,"Error registering external service account: " + e.getMessage());
			return false;
		}
		
		
		return true;
	}
}
