package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's DialogError: a sign-in or share dialog that could not be shown
 * or completed.
 */
public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
