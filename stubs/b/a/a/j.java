package b.a.a;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's dialog listener (obfuscated name): told how a sign-in or a
 * share dialog of {@link g} ended.
 */
public interface j {

	/** The dialog completed with these values. */
	void onSuccess(Bundle values);

	/** The user cancelled. */
	void a();

	void a(b_2 error);

	void a(d error);
}
