package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's FacebookError under its plain name; the same as {@link b.a.a.d}.
 */
public class FacebookError extends b.a.a.d {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
