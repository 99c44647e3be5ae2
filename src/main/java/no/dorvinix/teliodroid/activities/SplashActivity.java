package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import no.dorvinix.teliodroid.Drawables;

/**
 * The launcher: shows the app icon for splashDelay milliseconds, or until the screen is touched,
 * and then opens the tabs.
 */
public class SplashActivity extends Activity
{
	/** True until the screen is touched; SplashWaitThread waits while it is set */
	volatile boolean waitForTouch = true;

	/** How long the splash is shown, in milliseconds */
	int splashDelay = 3000;

	/**
	 * Open the tabs and close the splash.
	 */
	final void openTabs()
	{
		startActivity(new Intent(this, Tabs.class));
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ImageView icon = new ImageView(this);
		icon.setImageResource(Drawables.appIcon);
		setContentView(icon);

		new SplashWaitThread(this).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch ends the wait at once.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			waitForTouch = false;
		}
		return true;
	}
}
