/*
 * Sends contacts to the contact server and writes the server's answers back onto them.
 * syncContacts sorts the list, serialises it with buildRequestJson, posts it through HttpRequests
 * and passes the reply to parseResponse. parseResponse finds each answered contact and number
 * through the index strings built in the request. A JSON, key store or I/O failure is printed, and
 * the list is returned as it stands, possibly partly updated.
 */
package no.dorvinix.teliodroid.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactNumber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ContactSync {

	private static final String TAG = ContactSync.class.getName();
	
	/**
	 * Builds {"phone-context": SIM country, "ids": [...]}. Index is the contact's list position: a
	 * contact with a Facebook id sends one "facebook" entry with index i; others send one "number"
	 * entry per number with index "i-j". [A with a Facebook id, B with two numbers] gives 0, "1-0",
	 * "1-1". An empty list gives "ids": [].
	 */
	private static String buildRequestJson(List contacts) throws JSONException {
		JSONStringer stringer = new JSONStringer();
		
		TeliodroidApp app = TeliodroidApp.getInstance();
		
		String phoneContext = app.getSimCountry();
		stringer.object().key("phone-context").value(phoneContext);
		stringer.key("ids");
		stringer.array();
		int index = 0;
		for (Contact contact : (List<Contact>)contacts) {
			
			List numbers = contact.getNumbers();
			String facebookId = contact.getFacebookId();
			if (null != facebookId) {
				
				stringer.object()
					.key("index").value(index)
					.key("id").value(facebookId)
					.key("type").value("facebook")
				.endObject();
				
			} else {
			
				int numberIndex = 0;
				for (ContactNumber nr: (List<ContactNumber>)numbers) {
					String telNumber = nr.getNumber();
					stringer.object()
						.key("index").value(index + "-" + numberIndex)
						.key("id").value(telNumber)
						.key("type").value("number")
					.endObject();
					
					numberIndex++;
				}
			}
			index++;
		}
		stringer.endArray();
		stringer.endObject();
		
		return stringer.toString();
	}
	
	public static List syncContacts(Context context, List contacts, boolean changedOnly) {
		
		TeliodroidApp app = TeliodroidApp.getInstance();
		
		String server = app.getContactServerUrl();
		
		if(contacts==null || server==null) {
			Log.w(TAG, "contacts: " + contacts + " / server: " + server);
		} else {
			// Sorting in place must come before buildRequestJson, because the request's indices
			// are positions in this sorted list and parseResponse resolves them against the same
			// list; the elements must be mutually Comparable.
			Collections.sort(contacts);
			try {
				
				long ts0 = System.currentTimeMillis();
				
				String data = buildRequestJson(contacts);
				
				long ts1 = System.currentTimeMillis();
				
				String msg = "AAAA PERFORMANCE TESTING - \\- convert contacts to JSON: " + (ts1-ts0) + "ms";
				
				StringBuffer url = new StringBuffer(server);
				String userAgent = app.getUserAgent();
								
				String[] result = HttpRequests.sendRequest(context, url.toString(), data, userAgent, null, HttpMethod.POST, null);
				
				long ts2 = System.currentTimeMillis();
				
				msg = "AAAA PERFORMANCE TESTING - \\- send JSON to server over HTTPS: " + (ts2-ts1) + "ms";
								
 				msg = "Request: " + data;
				msg = "Response: " + result[0];

				// The first element of the request result is parsed as a JSON array; with
				// changedOnly, the returned list replaces the full one.
				contacts = parseResponse(contacts, result[0], changedOnly);

				long ts3 = System.currentTimeMillis();
				
				msg = "AAAA PERFORMANCE TESTING - \\- process received JSON: " + (ts3-ts2) + "ms";
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return contacts;
    }

	
	
	private static List parseResponse(List contacts, String data, boolean changedOnly) throws JSONException {
		// Each response element needs the string keys "index", "number" and "capabilities"; a
		// missing one throws JSONException, which aborts the loop and leaves earlier updates in
		// place.
		JSONArray response = new JSONArray(data);
		List changedContacts = null;
		if (changedOnly) {
			changedContacts = new LinkedList();
		}
		for (int i=0; i<response.length();i++) {
			JSONObject jobj = response.getJSONObject(i);
			String idx = jobj.getString("index");
			
			int contactIndex = 0;
			int numberIndex = 0;
			// An index of "1-1" selects contact 1, number 1; a plain index such as "0", as sent
			// for Facebook entries, selects number 0 of that contact.
			if (idx.contains("-")) {
				String[] arr = idx.split("-");
				contactIndex = Integer.parseInt(arr[0]);
				numberIndex = Integer.parseInt(arr[1]);
			} else {
				contactIndex = Integer.parseInt(idx);
			}
			
			Contact contact = (Contact)contacts.get(contactIndex);
			String number = jobj.getString("number");
			String capabilities = jobj.getString("capabilities");

			// "medianat" is optional; when it is absent, the number's display name is still set,
			// to null.
			String medianat = null;
			try{
				if(jobj.has("medianat"))
					medianat = jobj.getString("medianat");
			}catch(JSONException e){
			}   
			
			((ContactNumber)contact.getNumbers().get(numberIndex)).setDisplayName(medianat);
			((ContactNumber)contact.getNumbers().get(numberIndex)).setNumber(number);

			if (null != capabilities) {
				// Capabilities are matched as substrings: "blobs" marks the number known and
				// "calls" marks it for free calls, and both can apply.
				if (capabilities.contains("blobs")) {
					((ContactNumber)contact.getNumbers().get(numberIndex)).markKnown();
				}		
				if (capabilities.contains("calls")) {
					((ContactNumber)contact.getNumbers().get(numberIndex)).markFreeCall();
				}
			}
			if (changedOnly) {
				// A contact is added once per response entry, so one with two answered numbers
				// appears twice.
				changedContacts.add(contact);
			}
		}
		if (changedOnly) {
			return changedContacts;
		}
		else { 
			return contacts;
		}
	}
}
