package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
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

	/**
	 * Shows both progress bars and fetches the balances on a thread of its own; CashPointsUpdater
	 * posts them back to the handler.
	 */
	final void refreshCredits()
	{
		findViewById(Ids.titleProgress).setVisibility(View.VISIBLE);
		findViewById(Ids.subtitleProgress).setVisibility(View.VISIBLE);
		new Thread(new CashPointsUpdater(this), "cashPoints").start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The payment page (request code 8 from CashPointsClickListener) refreshes the balances,
		// paid or not.
		if (requestCode == 8)
		{
			refreshCredits();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layouts.cashPoints);
		findViewById(Ids.buyButton).setOnClickListener(new CashPointsClickListener(this));
		refreshCredits();
	}
}
