package api.client.util;

/**
 * Stand-in for the Facebook SDK's FacebookError under another name; the same as {@link b.a.a.d}.
 */
public class ApiError extends b.a.a.d {

	private static final long serialVersionUID = 1L;

	public ApiError(String message) {
		super(message);
	}
}
