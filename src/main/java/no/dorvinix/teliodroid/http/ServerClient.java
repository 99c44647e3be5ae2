/*
 * Builds and sends provisioning and push-registration requests to URLs taken from TeliodroidApp
 * and returns the status code and the body. request and registerPushId both go through execute,
 * which loads a bundled key store, configures an Apache HttpClient and uses buildGetRequest or
 * buildPushRequest to form the request. The client depends on the app flavor: STANDALONE_APP uses
 * a DefaultHttpClient with http and https schemes, and other flavors use a TrustedHttpClient.
 * Failures of any kind are rethrown unchanged through rethrowUnchecked, checked exceptions
 * included.
 */
package no.dorvinix.teliodroid.http;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Set;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.PreferenceStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONStringer;

public class ServerClient {

	private final static String TAG = ServerClient.class.getName();

	// ******************************************************************************************
	//		Register for 'push' signalling
	// ******************************************************************************************

	/**
	 * Register for push messages */
	public static String registerPushId(Context context, String deviceToken)
			throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
		HashMap params = new HashMap<String, String>();
		TeliodroidApp app = TeliodroidApp.getInstance();							
		PreferenceStore prefs = app.getPreferences();
		String sn = prefs.getOrCreateId(true);
		params.put("sn", 			sn);
		params.put("deviceToken",	deviceToken);
		// Runs with isPush set, so a status other than 200 throws IOException with the reason
		// phrase; otherwise the response body in result[1] is returned.
		String[] result = execute(context, params, null, true);
		return result[1];
	}

	private static HttpUriRequest buildPushRequest(HashMap params){

		HttpPost httpreq;

		TeliodroidApp app = TeliodroidApp.getInstance();
		String pushServer = app.getProvisioningUrl();

		// The push endpoint sits next to the config endpoint
		pushServer = pushServer.replace("/config", "/push_ids");

		httpreq = new HttpPost(pushServer);

		try {

			JSONStringer stringer = new JSONStringer();
			stringer.object();

			stringer.key("pushNetwork").value("c2dm");
			// remove takes the token out of the caller's map as it is read. The body is
			// {"pushNetwork":"c2dm","deviceToken":...}, and a JSON or encoding failure makes the
			// method return null.
			stringer.key("deviceToken").value(params.remove("deviceToken"));

			stringer.endObject();

			String body = stringer.toString();
			StringEntity entity = new StringEntity(body, HTTP.UTF_8);

			httpreq.setEntity(entity);
			httpreq.addHeader("Content-type", "application/json");
		}
		catch (JSONException e) {
			Log.e(TAG, "Error creating service json request"
			        + e.getMessage());
			e.printStackTrace();
			return null;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return httpreq;
	}

	private static HttpUriRequest buildGetRequest(final HashMap params, final String callbackUri){

		HttpUriRequest httpreq;

		final String machine = android.os.Build.MODEL;
		final String sysVersion = android.os.Build.VERSION.RELEASE;

		TeliodroidApp app = TeliodroidApp.getInstance();
		String serviceUrl = app.getProvisioningUrl();

		// Each parameter becomes key=value& with the value URL-encoded (spaces as +), in HashMap
		// order, which is unspecified; the fixed keys follow. {a: "x y"} on a model named "My
		// Phone" gives ?a=x+y&systemversion=...&machine=My_Phone&version= followed by callbackUri,
		// which is appended unencoded.
		StringBuffer sb = new StringBuffer("?");
		Set keys = params.keySet();
	    for (Object k : keys) {
			 String key = (String)k;
			 sb.append(key);
			 sb.append("=");
			 sb.append(URLEncoder.encode((String)params.get(key)));
			 sb.append("&");
	    }
	    sb.append("systemversion=");
	    sb.append(URLEncoder.encode(sysVersion));
	    sb.append("&machine=");
	    sb.append(URLEncoder.encode(machine.replace(" ", "_")));
	    sb.append("&version=");
	    sb.append(callbackUri);

		// Outside STANDALONE_APP, params containing "challengeOtp" or "mobileNumber" throw
		// RuntimeException; every other case produces a GET to the provisioning URL plus the query
		// string.
		if (!TeliodroidApp.getAppFlavor().equals("STANDALONE_APP")) {
			Set keySet = params.keySet();
			if (keySet.contains("challengeOtp")) {
				String url = serviceUrl + sb.toString();
				HttpPost httppost = new HttpPost(url);
				throw new RuntimeException("no longer needed");

			} else if (keySet.contains("mobileNumber")) {
				String url = serviceUrl + sb.toString();
				HttpPut httpput  = new HttpPut(url);
				throw new RuntimeException("no longer needed");

			} else {
				String url = serviceUrl + sb.toString();
				httpreq = new HttpGet(url);
			}
		} else {
			httpreq = new HttpGet(serviceUrl.toString() + sb.toString());
		}

		return httpreq;
	}
	
	/**
	 * Sends a request with the given parameters to the server.
	 */
	public static String[] request(Context context, HashMap params, String uriCallback)
			throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
		// execute declares no checked exceptions but rethrows them unchanged, so this throws
		// clause is what lets callers catch them.
		return execute(context, params, uriCallback, false);
	}
	
	
	private static String[] execute(Context context, HashMap params, String callbackUri, boolean isPush){
	
		String   responseBody = "";
		String[] result       = new String[2];

	 	try{
			// load the bundled key store used by the https scheme
			InputStream certificate = context.getResources().openRawResource(no.dorvinix.teliodroid.KeyStoresAndTones.keyStoreRes);
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// The key store password comes from PreferenceStore.decompressHex applied to the
			// constant below; a failing load reaches the caller through rethrowUnchecked.
			keyStore.load(certificate, PreferenceStore.decompressHex(
					"1f8b08000000000000ff8b320b8c2836abb28cf02e2e70f58d2a32af328f740b310e0700d454a1c318000000")
					.toCharArray());
			certificate.close();

			SchemeRegistry supportedSchemes = new SchemeRegistry();
			supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// This registry is used only by the STANDALONE_APP branch below; TrustedHttpClient
			// receives just the context and the parameters.
			supportedSchemes.register(new Scheme("https", new TrustingSocketFactory(keyStore), 443));

			HttpClient client;
			HttpUriRequest httpreq;

			HttpParams httpParams = new BasicHttpParams();
	        // Allows up to 30 pooled connections in total and per route, turns off the Expect:
	        // 100-continue handshake, and uses HTTP/1.1 with a 4 second connect timeout; no socket
	        // read timeout is set here.
	        httpParams.setParameter("http.conn-manager.max-total", 30);
	        httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
	        httpParams.setParameter("http.protocol.expect-continue", false);
	        httpParams.setParameter( "http.useragent", TeliodroidApp.getInstance().getUserAgent());
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(httpParams, 4*1000);

			if (!TeliodroidApp.getAppFlavor().equals("STANDALONE_APP")) {

				client = new TrustedHttpClient(context, httpParams);
			} else {

				ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
				client = new DefaultHttpClient(conman, httpParams);
			}

 			if(isPush){
 				httpreq = buildPushRequest(params);
	        }else{
	        	httpreq = buildGetRequest(params, callbackUri);
	        }
			
			HttpContext localContext = new BasicHttpContext();

			 
			HttpResponse response = client.execute(httpreq, localContext);
			StatusLine status = response.getStatusLine();
			result[0] = "" + status.getStatusCode();
			
			if (isPush && status.getStatusCode() != 200) {
				throw new IOException(status.getReasonPhrase());
			}

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				StringBuilder sb = new StringBuilder();
				try {
					// Lines are joined again with "\n", so CRLF endings become LF and a non-empty
					// body always ends in a newline; a response without an entity leaves the body
					// as "".
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 8);
				    String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				} finally {
					instream.close();
				}
				responseBody = sb.toString();
				entity.consumeContent();
			}

			HttpUriRequest finalReq = (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
			String msg = "Final URL: " + String.valueOf(finalReq.getURI());

			result[1] = responseBody;

		}catch(Throwable e){
			// Every Throwable, including Errors and the RuntimeException from buildGetRequest,
			// propagates unchanged, and no partial result is returned.
			throw rethrowUnchecked(e);
		}
		return result;
	}

	// Rethrows any throwable, checked ones included, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed there,
		// and the erased cast does no check at run time; the method never returns normally, and
		// its return type only lets callers write throw.
		throw (T) thrown;
	}

}
