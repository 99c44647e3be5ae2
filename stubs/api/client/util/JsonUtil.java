package api.client.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Util under another name; hands on to {@link b.a.a.i}.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/** {@link b.a.a.i#b(String)}, raising its error reply as {@link ApiError}. */
	public static JSONObject parse(String response) throws JSONException {
		try {
			return b.a.a.i.b(response);
		} catch (b.a.a.d e) {
			throw new ApiError(e.getMessage());
		}
	}
}
