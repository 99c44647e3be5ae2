package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's FacebookError: an error reply from the Graph service.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
