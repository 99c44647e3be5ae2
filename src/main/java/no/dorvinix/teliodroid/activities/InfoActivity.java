/*
 * Shows sharing options: Facebook login and feed sharing when the app has a Facebook session, plus
 * SMS and email buttons that are wired in every case. The login button and the status text are
 * kept in step with the session by updateLoginState, which runs on each resume and after each
 * activity result the login flow returns.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.AsyncFacebookRunner;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.activities.facebook.LoginButton;
import no.dorvinix.teliodroid.activities.facebook.LoginNotifier;
import no.dorvinix.teliodroid.app.TeliodroidApp;

public class InfoActivity extends Activity
{
	static final String TAG = InfoActivity.class.getName();
	TeliodroidApp app;
	private LoginButton facebookLoginButton;
	Facebook session;
	AsyncFacebookRunner sessionHelper;
	Button actionButton;

	final void updateLoginState()
	{
		// The login button stays visible unless a session exists and session.isSessionValid() is
		// true. The status text follows the same state.
		int state = View.VISIBLE;
		Resources res = this.getResources();
		
		if (this.session != null)
		{
			if (this.session.isSessionValid() == true)
			{
				state = View.GONE;
			}
		}
		this.facebookLoginButton.setVisibility(state);
		TextView label = (TextView) this.findViewById(Ids.facebookStatusText);

		String statusText = res.getString(Strings.facebookLoggedOutText);
		if (state != View.VISIBLE)
		{
			statusText = res.getString(Strings.facebookLoggedInText);				
		}
		label.setText(statusText);
	}

	/**
	 * Pass the activity result on to the Facebook session.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Hands the login activity's result to the session first, so updateLoginState sees the new
		// validity.
		this.session.authorizeCallback(requestCode, resultCode, data);
		this.updateLoginState();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.app = TeliodroidApp.getInstance();
		
		Resources res = this.getResources();

		setContentView(Layouts.info);

		// The Facebook login button, used to let the user log in to Facebook.
		this.facebookLoginButton = (LoginButton) findViewById(Ids.facebookLoginButton);

		// The action button
		this.actionButton = (Button) this.findViewById(Ids.facebookActionButton);
		
		// Get the Facebook session.
		this.session = this.app.getFacebookSession();
		
		// Without a session no Facebook listeners are registered, and the action button keeps the
		// visibility set in the layout.
		if (this.session != null) // use Facebook
		{
			this.sessionHelper = new AsyncFacebookRunner(this.session);

			// Login and logout events reach this activity through these two callbacks, each given
			// a reference to it.
			LoginNotifier.addCallback(new FacebookInfoCallback(this));
			LoginNotifier.addLogoutListener(new FacebookLogoutListener(this));

			// Passes an empty permission list to the login button.
			this.facebookLoginButton.authorize(this, this.session, new String[] {});

			this.actionButton.setOnClickListener(new ShareFeedClickListener(this, res));

			// Show action button if the user is logged into Facebook.
			this.actionButton.setVisibility(this.session.isSessionValid() ? View.VISIBLE : View.GONE);
		}

		Button sms = (Button) this.findViewById(Ids.smsButton);
		sms.setOnClickListener(new SmsClickListener(this, res));

		Button email = (Button) this.findViewById(Ids.emailButton);
		email.setOnClickListener(new EmailClickListener(this, res));

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean rc = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back returns to the first tab of the host tab widget and is reported as handled,
				// as in the call log screen.
				TeliodroidApp.getInstance().getTabHost().setCurrentTab(0);
				rc = true;
				break;
			default:
				rc = super.onKeyDown(keyCode, event);
				break;
		}
		return rc;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.updateLoginState();
	}
}
