package b.a.a;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK's async runner (obfuscated name): runs a session's Graph
 * requests and logout on a thread of their own and reports to an {@link h}.
 */
public final class k {

	private final g session;

	public k(g session) {
		this.session = session;
	}

	/** Requests graphPath in the background; the listener gets the reply or the error. */
	public void request(final String graphPath, final h listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onResponse(session.request(graphPath));
				} catch (d e) {
					listener.a(e);
				} catch (FileNotFoundException e) {
					listener.a(e);
				} catch (MalformedURLException e) {
					listener.a(e);
				} catch (IOException e) {
					listener.a(e);
				}
			}
		}, "FacebookRequest").start();
	}

	/** Logs the session out in the background; the listener gets the reply. */
	public void a(final Context context, final h listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(session.logout(context));
			}
		}, "FacebookLogout").start();
	}
}
