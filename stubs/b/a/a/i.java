package b.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Util (obfuscated name): reads a Graph reply.
 */
public final class i {

	private i() {
	}

	/**
	 * Parses a Graph reply as a JSON object. A reply carrying an "error" object raises {@link d}
	 * with that error's message.
	 */
	public static JSONObject b(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new d(error.optString("message", response));
		}
		return json;
	}
}
