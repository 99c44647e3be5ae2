package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: runs a session's Graph requests and logout
 * on a thread of their own and reports to a {@link RequestListener}.
 */
public final class AsyncFacebookRunner {

	private final Facebook session;

	public AsyncFacebookRunner(Facebook session) {
		this.session = session;
	}

	/** Requests graphPath in the background; the listener gets the reply or the error. */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(session.request(graphPath));
				} catch (FacebookError e) {
					listener.onFacebookError(e);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}, "FacebookRequest").start();
	}

	/** Logs the session out in the background; the listener gets the reply. */
	public void logout(final Context context, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(session.logout(context));
			}
		}, "FacebookLogout").start();
	}

	/**
	 * Told by {@link AsyncFacebookRunner} how a Graph request or a logout ended. Called on the
	 * runner's thread.
	 */
	public interface RequestListener {

		/** The request completed with this raw reply. */
		void onComplete(String response);

		/** The Graph service replied with an error. */
		void onFacebookError(FacebookError error);

		void onMalformedURLException(MalformedURLException error);

		void onIOException(IOException error);

		void onFileNotFoundException(FileNotFoundException error);
	}
}
