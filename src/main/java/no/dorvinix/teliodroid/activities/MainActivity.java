/*
 * Dialing screen: a custom dialpad feeds key codes into handleKey, which edits the number display,
 * swaps keypads or calls placeCall, while onPress plays a DTMF tone that onRelease and the swipes
 * stop. Provisioning and registration states arrive through a broadcast receiver, registered in
 * onResume and removed in onPause, and reach updatePhoneState. That method drives a progress
 * dialog, the display text and the signupPending flag, which blocks all key input. placeCall
 * either handles a few fixed codes or starts CallActivity with the number, and remembers the last
 * dialed number for redial.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import no.dorvinix.teliodroid.KeyStoresAndTones;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.MenuIds;
import no.dorvinix.teliodroid.Keypads;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.activities.main.DialpadView;
import no.dorvinix.teliodroid.activities.main.OnDialpadLongPressListener;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.dialogs.MenuDialog;
import no.dorvinix.teliodroid.util.DtmfTonePlayer;
import no.dorvinix.teliodroid.util.PreferenceStore;

/**
 * Activity for dialing and placing calls.
 *
 */
public class MainActivity
	extends Activity
	implements KeyboardView.OnKeyboardActionListener, OnDialpadLongPressListener
{

	private final static String TAG = MainActivity.class.getName();

	/**
	 * Request code used for every WebSignupActivity launch; onActivityResult acts only on this
	 * value.
	 */
	private final int REQUEST_SIGNUP = 1;

	/**
	 * True selects Keypads.dialpad, the pad onCreate installs; key 997 flips the flag, and false
	 * loads Keypads.dialpadAlt.
	 */
	private boolean useAltKeyboard = true;

	/**
	 * Tone player for key presses; each onResume creates a new one, so the key callbacks rely on
	 * the activity having resumed.
	 */
	private DtmfTonePlayer keyFeedback;

	private ProgressDialog progressDialog = null;

	/**
	 * Provision status saved in onPause; onResume compares it with the current status to replay a
	 * change that arrived while the receiver was off.
	 */
	private CallState phoneState = null;

	private final BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);

	/**
	 * Last ordinary number passed to CallActivity; special codes never overwrite it. The call key
	 * and its long press refill an empty display from it.
	 */
	private String lastNumber = null;

	/**
	 * While true, handleKey and onKeyLongPress ignore all input. It is set when the service is
	 * missing or when provisioning, registration or signup has not succeeded, and only REGISTER_OK
	 * clears it.
	 */
	private boolean signupPending = false;

	TeliodroidApp app;

	/**
	 * Writes to the dial display, appending when append is true (typed digits) and replacing
	 * otherwise (status text, clearing).
	 */
	private void setDisplayText(String value, boolean append)
	{
		TextView t = (TextView) findViewById(Ids.dialDisplay);

		if (append)
		{
			t.append(value);
		}
		else
		{
			t.setText(value);
		}
	}

	/**
	 * Closes the activity and stops the background service.
	 */
	static void shutdown(MainActivity activity)
	{
		activity.finish();
		activity.app.getService().stopSelf();
	}

	/**
	 * Forwards a phone state change to the activity.
	 */
	static void phoneStateChanged(MainActivity activity, CallState state)
	{
		activity.updatePhoneState(state);
	}

	/**
	 * Maps each CallState to screen changes. Success clears the display and the flag; failure and
	 * signup states close any progress dialog, show text and block input; every other state shows
	 * or updates a non-cancelable spinner with the state text. A null state changes nothing.
	 */
	private void updatePhoneState(CallState state)
	{
		Resources r = getResources();

		if (state != null)
		{
			if (state.equals(CallState.REGISTER_OK))
			{
				signupPending = false;

				// Clearing here removes any failure text left by the branches below.
				setDisplayText("", false);

				if (progressDialog != null)
				{
					progressDialog.cancel();
					progressDialog = null;
				}
			}
			else if (state.equals(CallState.PROVISION_FAIL))
			{
				if (progressDialog != null)
				{
					progressDialog.cancel();
					progressDialog = null;
				}

				setDisplayText(state.toString(), false);
				signupPending = true;
			}
			else if (state.equals(CallState.PROVISION_FAIL_RETRY))
			{
				if (progressDialog != null)
				{
					progressDialog.cancel();
					progressDialog = null;
				}

				setDisplayText(state.toString(), false);
				signupPending = true;
			}
			else if (state.equals(CallState.REGISTER_FAIL))
			{
				setDisplayText(r.getString(Strings.registerFailed), false);

				signupPending = true;

				if (progressDialog != null)
				{
					progressDialog.cancel();
					progressDialog = null;
				}
			}
			else if (state.equals(CallState.PROVISION_PROGRESS_SIGNUP))
			{

				if (progressDialog != null)
				{
					progressDialog.cancel();
					progressDialog = null;
				}

				setDisplayText(state.toString(), false);
				signupPending = true;

				// Only these two flavors open web signup; other flavors just show the state and
				// leave input blocked until another state arrives.
				if (TeliodroidApp.getAppFlavor().equalsIgnoreCase("GOJI_APP"))
				{
					startActivityForResult(new Intent(this, WebSignupActivity.class), REQUEST_SIGNUP);
				}
				else if (TeliodroidApp.getAppFlavor().equalsIgnoreCase("SKYCALL_APP"))
				{
					startActivityForResult(new Intent(this, WebSignupActivity.class), REQUEST_SIGNUP);
				}

			}
			else
			{
				if (progressDialog == null)
				{
					// The first intermediate state creates the dialog and later ones reuse it, so
					// a run of progress states shows as one dialog whose text changes.
					progressDialog = ProgressDialog.show(this, null, state.toString(), true);
				}
				else
				{
					progressDialog.setMessage(state.toString());
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Resources r = getResources();

		switch (requestCode)
		{
		case REQUEST_SIGNUP:
			// Success restarts provisioning, whose new states come back through the receiver to
			// updatePhoneState.
			if (resultCode == Activity.RESULT_OK)
			{
				Toast.makeText(this, r.getString(Strings.signupComplete), Toast.LENGTH_SHORT).show();
				app.getService().provisionAndStart(null);
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(this, r.getString(Strings.signupCanceled), Toast.LENGTH_SHORT).show();

				// Cancel, like any other non-OK result, relaunches signup, so the activity keeps
				// asking until signup returns RESULT_OK.
				startActivityForResult(new Intent(this, WebSignupActivity.class), REQUEST_SIGNUP);
			}
			else
			{
				Toast.makeText(this, r.getString(Strings.signupFailed), Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(this, WebSignupActivity.class), REQUEST_SIGNUP);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(Layouts.main);

		app = (TeliodroidApp) getApplication();

		// This first pad matches useAltKeyboard starting true. The activity is also registered as
		// the view's OnDialpadLongPressListener.
		Keyboard defaultKeyboard = new Keyboard(this, Keypads.dialpad);
		DialpadView keyboardView = (DialpadView) findViewById(Ids.dialpad);
		keyboardView.setOnKeyboardActionListener(this);
		keyboardView.setKeyboard(defaultKeyboard);
		keyboardView.setListener(this);

		// Without a running service the dialpad is locked behind a message; onResume then starts
		// the service.
		if (app.getService() == null)
		{
			Resources r = getResources();

			setDisplayText(r.getString(Strings.serviceNotRunning), false);
			signupPending = true;
		}

		TeliodroidApp appInstance = TeliodroidApp.getInstance();
		PreferenceStore pref = appInstance.getPreferences();
		Resources r = getResources();

		// The prompt is not cancelable, so the user must answer yes or no.
		if (pref.consumeFirstStart())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			String label = TeliodroidApp.getBrandName();
			builder.setMessage(r.getString(Strings.firstStartPrompt)).setCancelable(false)
					.setPositiveButton(r.getString(Strings.yes), new ShortcutCreateListener(this, appInstance, label)).setNegativeButton(r.getString(Strings.no), new MainCancelDialogListener(this));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.main, menu);

		return true;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes)
	{
		handleKey(primaryCode);
	}

	/**
	 * Handle the incoming key press, from the dialpad or keyboard
	 *
	 * @param keyId The key code of the keypress
	 */
	private void handleKey(int keyId)
	{
		// Delete, call and digits are all dropped while signup is pending.
		if (signupPending)
		{
			return;
		}

		switch (keyId)
		{

		case 999: // delete
			TextView t = (TextView) findViewById(Ids.dialDisplay);
			String text = t.getText().toString();
			// Removes one character from the end: "123" becomes "12", and an empty display stays
			// empty.
			if (text.length() != 0)
			{
				t.setText(text.substring(0, text.length() - 1));
			}
			break;

		case 998: // call
			placeCall(false);
			break;

		case 997:
			// In this flavor the key opens the contact insert-or-edit screen; otherwise it swaps
			// between the two keypads.
			if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
			{
				Intent editIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				editIntent.setType("vnd.android.cursor.item/contact");
				startActivity(editIntent);
			}
			else
			{
				useAltKeyboard = !useAltKeyboard;
				Keyboard keyboard = (useAltKeyboard ? new Keyboard(this, Keypads.dialpad) : new Keyboard(this, Keypads.dialpadAlt));
				KeyboardView keyboardView = (KeyboardView) findViewById(Ids.dialpad);
				keyboardView.setKeyboard(keyboard);
			}

			break;

		case 996:
			break;

		default:
			// Other codes are character codes: 49 appends "1", and 35 appends "#".
			setDisplayText(String.valueOf((char) keyId), true);
			break;
		}
	}

	@Override
	public final boolean onKeyLongPress(int keyCode)
	{
		boolean longPressHandled = false;

		// As in handleKey, long presses are ignored while signup is pending.
		if (signupPending)
		{
			return longPressHandled;
		}

		switch (keyCode)
		{
		// 48 is the code of '0'; holding it appends "+" and stops the tone started by onPress.
		case 48:
			setDisplayText("+", true);
			keyFeedback.stop();
			longPressHandled = true;
			break;
		case 998:
			TextView t = (TextView) findViewById(Ids.dialDisplay);

			// Holding call on an empty display recalls the last number without dialing; with
			// digits present, it places a video call.
			if ((lastNumber != null) && (t.getText().length() == 0))
			{
				t.setText(lastNumber);
			}
			else if (t.getText().length() > 0)
			{
				// call w/video
				placeCall(true);
			}
			// The call key's hold counts as handled even when nothing changed, e.g. an empty
			// display with no last number.
			longPressHandled = true;
			break;
		}

		return longPressHandled;
	}

	/**
	 * Places a call to the entered number, or handles one of the special codes.
	 *
	 * @param video Whether the call should use video
	 */
	private void placeCall(boolean video)
	{
		// Without a usable network nothing is dialed, and the display keeps its text.
		if (!app.canUseNetwork())
		{
			Resources r = getResources();

			Toast.makeText(this, r.getString(Strings.callNoNetwork), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent newSipCall = new Intent(this, CallActivity.class);
			TextView t = (TextView) findViewById(Ids.dialDisplay);
			String newSipNumber = t.getText().toString();
			boolean isGoji = TeliodroidApp.getAppFlavor().equals("GOJI_APP");

			boolean isSkyCall = TeliodroidApp.getAppFlavor().equals("SKYCALL_APP");

			if ((newSipNumber != null) && (newSipNumber.length() > 0))
			{
				// Fixed strings are checked before dialing. This one shows the device IMEI in a
				// dialog, and three others start media or a dialog outside one flavor. None of
				// them reaches CallActivity or lastNumber.
				if ("*#06#".equals(newSipNumber))
				{
					String imei = app.getService().getIMEI();

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("IMEI");
					builder.setMessage(imei);
					builder.setCancelable(true);
					builder.setPositiveButton("OK", new MainNoopListener(this));

					AlertDialog alert = builder.create();
					alert.show();
				}
				else if ("rickrolled".equals(newSipNumber) && !isSkyCall)
				{
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=XZ5TajZYW6Y&feature=youtube_gdata_player")));
					}
					catch (Exception e)
					{
					}
				}
				else if ("play_vuvuzela".equals(newSipNumber) && !isSkyCall)
				{
					try
					{
						MediaPlayer mp = MediaPlayer.create(this, KeyStoresAndTones.vuvuzela);
						mp.start();
					}
					catch (Exception e)
					{

					}
				}
				else if ("hasslethehoff".equals(newSipNumber) && !isSkyCall)
				{
					Dialog dlg = new Dialog(this);
					dlg.setContentView(Layouts.hoff);
					dlg.setTitle("Don't hassle the Hoff");
					dlg.setCancelable(true);
					dlg.show();
				}
				else
				{
					lastNumber = newSipNumber;

					newSipCall.putExtra("number", newSipNumber);
					newSipCall.putExtra("video", video);

					// For these two flavors, a plain number without "@" gets a phone-context from
					// the network country; if getNetworkCountry returned "no", the extra would be
					// ";phone-context=no". Addresses containing "@" are sent as typed.
					if (isGoji || isSkyCall)
					{
						if (!newSipNumber.contains("@"))
						{
							newSipCall.putExtra("context", ";phone-context=" + app.getNetworkCountry());
						}
					}

					newSipCall.setAction("no.dorvinix.NEW_OUTGOING_SIP_CALL");
					startActivity(newSipCall);
				}

				// Every non-empty entry, whether special or dialed, clears the display afterwards.
				t.setText("");

			}
			else
			{
				// On an empty display the call key restores the last dialed number instead of
				// calling.
				t.setText(lastNumber);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Resources r = getResources();

		// Items with a submenu do nothing here, and every item, handled or not, returns true.
		if (item.hasSubMenu())
			; // do nothing

		else
		{
			if (item.getItemId() == Ids.menuExit)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(r.getString(Strings.confirmExit)).setCancelable(false)
						.setPositiveButton(r.getString(Strings.yes), new ExitConfirmClickListener(this))
						.setNegativeButton(r.getString(Strings.no), new MainCancelClickListener(this));

				AlertDialog alert = builder.create();
				alert.show();
			}
			else if (item.getItemId() == Ids.menuMore)
			{
				new MenuDialog(this, app).show();
			}
			else if (item.getItemId() == Ids.menuSettings)
			{
				startActivity(new Intent(this, AppSettingsActivity.class));
			}
		}

		return true;
	}

	/**
	 * The progress dialog's window goes with the activity.
	 */
	@Override
	protected void onDestroy()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		// Saved before pausing so that onResume can tell whether the status changed while the
		// receiver was off.
		phoneState = app.getProvisionStatus();
		super.onPause();

		// One unregister call removes both filters registered in onResume.
		unregisterReceiver(phoneStateReceiver);
	}

	@Override
	public void onPress(int primaryCode)
	{
		// Plays the DTMF tone for the pressed key until onRelease or a swipe stops it.
		keyFeedback.sendDigit(primaryCode);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		// Read before the background service may be started below, so a service started on this
		// resume is not reflected in provisionStatus.
		CallState provisionStatus = app.getProvisionStatus();

		super.onResume();

		// The same receiver is registered for two actions.
		registerReceiver(phoneStateReceiver, new IntentFilter("PHONE_STATE_CHANGE"));
		registerReceiver(phoneStateReceiver, new IntentFilter("ACCOUNT_CHANGE"));

		if (app.getService() == null)
		{
			TeliodroidApp.startBackgroundService(this);
		}
		else if (app.getProvisionStatus() == null)
		{
			Log.e(TAG, "Funky app state, service running, no phone state...");
		}

		keyFeedback = new DtmfTonePlayer(false, false);

		setVolumeControlStream(AudioManager.STREAM_RING);

		// Replays only when a status was saved at pause and differs from the current one; on the
		// first resume phoneState is null, and nothing is replayed.
		if (phoneState != null)
		{
			if (provisionStatus != phoneState)
			{
				updatePhoneState(provisionStatus);
			}
		}

		// Failed provisioning is retried on every resume. For the standalone flavor, which opens
		// no web signup, a pending signup state also restarts provisioning.
		if (CallState.PROVISION_FAIL.equals(provisionStatus) || CallState.PROVISION_FAIL_RETRY.equals(provisionStatus))
		{
			app.getService().provisionAndStart(null);
		}
		else if (TeliodroidApp.getAppFlavor().equals("STANDALONE_APP") && CallState.PROVISION_PROGRESS_SIGNUP.equals(provisionStatus))
		{
			app.getService().provisionAndStart(null);
		}
	}

	@Override
	public void onRelease(int primaryCode)
	{
		keyFeedback.stop();
	}

	@Override
	public void onText(CharSequence text)
	{
		// Each character of inserted text goes through handleKey as if typed, so the same signup
		// lock and special codes apply.
		for (int i = 0; i < text.length(); i++)
		{
			handleKey(text.charAt(i));
		}
	}

	@Override
	public void swipeDown()
	{
		keyFeedback.stop();
	}

	@Override
	public void swipeLeft()
	{
		keyFeedback.stop();
	}

	@Override
	public void swipeRight()
	{
		keyFeedback.stop();
	}

	@Override
	public void swipeUp()
	{
		keyFeedback.stop();
	}
}
