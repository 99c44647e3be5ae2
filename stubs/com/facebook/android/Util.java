package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Util: reads a Graph reply.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Parses a Graph reply as a JSON object. A reply carrying an "error" object raises
	 * {@link FacebookError} with that error's message.
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new FacebookError(error.optString("message", response));
		}
		return json;
	}
}
