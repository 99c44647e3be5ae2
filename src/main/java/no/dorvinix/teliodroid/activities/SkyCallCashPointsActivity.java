package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import no.dorvinix.teliodroid.http.CreditsFetcher;

/**
 * The SkyCall credit screen: shows the carrier credit and the other credit, and has a buy button
 * that opens the web payment page.
 */
public class SkyCallCashPointsActivity extends Activity
{
	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The carrier credit first and the other credit second, each null when unknown. It asks the
	 * server, so call it off the main thread.
	 */
	final String[] getCreditValues()
	{
		return new String[] { CreditsFetcher.fetchCredits(this), null };
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
