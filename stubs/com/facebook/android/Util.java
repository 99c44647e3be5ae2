package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Util under its plain name; hands on to {@link b.a.a.i}.
 */
public final class Util {

	private Util() {
	}

	/** {@link b.a.a.i#b(String)}, raising its error reply as {@link FacebookError}. */
	public static JSONObject parseJson(String response) throws JSONException {
		try {
			return b.a.a.i.b(response);
		} catch (b.a.a.d e) {
			throw new FacebookError(e.getMessage());
		}
	}
}
