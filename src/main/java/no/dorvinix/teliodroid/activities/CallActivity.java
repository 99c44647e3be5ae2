package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Timer;

import no.dorvinix.jni.Baresip2JNILib;
import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.dialogs.KeyboardDialog;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactNumber;
import no.dorvinix.teliodroid.util.ContactResolver;
import no.dorvinix.teliodroid.util.DataUsage;
import no.dorvinix.teliodroid.util.PreferenceStore;
import no.dorvinix.teliodroid.util.RingbackPlayer;
import no.dorvinix.teliodroid.util.DurationFormatter;
import no.dorvinix.teliodroid.video.CameraChooserBase;
import no.dorvinix.teliodroid.video.PreviewView;
import no.dorvinix.teliodroid.video.VideoView;

/**
 * Activity that presents a call screen and also where user can perform all call related actions.
 * 
 */
public class CallActivity extends Activity implements View.OnClickListener, Animation.AnimationListener
{	
	final String tag = CallActivity.class.getName();
	
	final Baresip2JNILib callLib = new Baresip2JNILib();
	
	/** Call is in progress */
	boolean inCall = false;
	
	/** Call Showing video */
	VideoView videoView = null;
	
	/** The preview view */
	private PreviewView previewView = null;
	
	/** The application */
	TeliodroidApp app;
	
	/**
	 * Held only while video is shown.
	 */
	PowerManager.WakeLock videoWakeLock;
	/**
	 * Held from onResume until onPause or endCall.
	 */
	private PowerManager.WakeLock audioWakeLock;

		
	Button hangupButton;
	
	/** Video preview started */
	boolean videoStarted = false;
	
	/**
	 * UI Handler that is used to communicate events into the main thread from
	 * call thread.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper());

	/** Local contact for the number being called/in call */
	Contact contact = null;

	/** People will be expecting telephone numbers here */
	String number = null;
	
	/** Type of the call (incoming, etc) */
	int callType = 0;
	
	/** a timer that fires once a second while in call to update the call duration */
	Timer durationTimer = null;
	
	/** Timer for ringtones  */
	Timer ringTimer = null;
	
	/** The start time of the call in milliseconds since 1970 */
	private long startTime;
	
	/** Maximum duration of calls for the application - to calculate data usage */
	long maxCallDuration;
	
	/** Sensor manager to monitor proximity of the phone */
	private SensorManager sensorManager = null;
	
	/** Was there something near the proximity sensor? */
	boolean wasNear = false;
	
	float savedBrightness;
	
	/** Set on resume; the next duration update of a video call fades the call status out */
	boolean statusFadePending = true;
	
	/** True if we have more than one camera for video call */
	boolean hasMultipleCameras = false;
	
	/** True if overlay is visible when multiple cameras in use */
	boolean overlayShown = false;
	
	/** Number of calls in progress; the PIP view swaps between them only when there are several */
	int activeCalls = 0;
	
	/** True once the PIP view has been touched */
	boolean pipTouching = false;
	
	/** True if the PIP touch may swap between calls */
	boolean pipSwapArmed = false;
	
	/** Layout holding the call controls */
	private LinearLayout bottomLayout;
	
	/** The current state of the call on the phone. */
	CallState state;
	
	/** Current camera for video call */
	private int cameraFacing = CameraChooserBase.FRONT;
	
	/** Button to switch camera */
	ImageButton switchCameraButton;
	
	/** Number of cameras on the device */
	int cameraCount;
	
	/** Handle to native thread for call events */
	private Thread callThread;
	
	/** Object that encapsulates all necessary resources to play a ringback tone. */
	RingbackPlayer tonePlayer = null;
	
	/** Tones being played for this call */
	private boolean ringing = false;
	
	/** Used to play ringtone */
	private AsyncPlayer ringtonePlayer;
	
	/** Vibrator for ringtone and or vibration */
	private Vibrator vibrator;
	
	/** Headset plugged or not */
	boolean headsetPlugged = false; 
	
	// Call states
	final private int idleCode = 0;
	final private int incomingCode = 1;
	final private int outgoingCode = 2;
	final private int progressCode = 3;
	final private int answeringCode = 4;
	final private int terminatingCode = 10;	
	
	/** Display name of remote contact */
	String contactName = null;
		
	/** Is this a video call or not? */
	boolean videoCall = false;
	/**
	 * Registered in onCreate and unregistered in endCall.
	 */
	final private SensorEventListener proximityListener = new ProximitySensorListener(this);
	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	final private BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);
	final private BroadcastReceiver mediaButtonReceiver = new HeadsetButtonReceiver(this);
	
	/** Is this a PSTN call or not (will affect headers etc) */
	private boolean pstnCall = false;
	
	/** Context of call if applicable (phone country code etc) */
	String callContext = null;
	
	/**
	 * Stop ringing vibrating and restore volume control.
	 */
	final void stopRinging() {
		// The ringtone is stopped only if it was started, while vibration is always cancelled.
		if ( ringing ) {
			ringtonePlayer.stop();
		}
		vibrator.cancel();
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}
	
	/**
	 * Show the current caller use case specific status. If the optional detail
	 * field is provided it will be displayed below the status in a smaller
	 * font.
	 *
	 * @param status the status to display
	 * @param detail the detail to display below the status
	 */
	final void showStatus(String status, String detail) {
		
		// Figure out what string to display based on the call state
		Resources resources = getResources();
		String displayString = "";
		// state must be set before this is called, since switching on a null enum throws
		// NullPointerException.
		switch ( state ) {
			case IDLE:{
				// Only idle, incoming and terminating states reduce status to the extracted number;
				// other states show status as given.
				status = ContactResolver.extractNumber(status);
				break;
			}
			case INCOMING: {
				if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
					displayString = resources.getString(Strings.incomingSkycall) + "\n";
				else
				{
					if ( callLib.hasVideo() ) {
						displayString = resources.getString(Strings.incomingVideoCall) + "\n";
					}
					else {
						displayString = resources.getString(Strings.incomingCall) + "\n";
					}
				}
				status = ContactResolver.extractNumber(status);
				break;
			}
			case OUTGOING: {
				displayString = resources.getString(Strings.callOutgoing) + "\n";
				break;
			}
			case PROGRESS: {
				displayString = resources.getString(Strings.callProgress) + "\n";
				break;
			}
			case ANSWERING: {
				displayString = resources.getString(Strings.callAnswering) + "\n";
				break;
			}
			case ESTABLISHED: {
				displayString = resources.getString(Strings.callEstablished) + "\n";
				break;
			}
			case TERMINATING: {
				displayString = resources.getString(Strings.callTerminating) + "\n";
				status = ContactResolver.extractNumber(status);
				break;
			}
			default:
				break;
		}
		
		// Show the status
		if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
		{
			// Skycall shows the state as the detail with "..." in place of the line break, e.g.
			// "Calling\n" becomes "Calling..."; String.valueOf turns a null status into "null".
			displayString = displayString.replace("\n", "...");
			
			String display = String.valueOf(status);
			if(detail != null)
				display+="\n" + detail;
			
			showCallText(display, displayString);
		}
		else
		{
			// A null status leaves only the state line.
			if ( status != null ) {
				displayString += status;
			}
			showCallText(displayString, detail);
		}
	}
	
	/**
	 * Show the given status without any detail.
	 *
	 * @param status the status to display
	 */
	void showStatus(String status) {
		showStatus(status, null);
	}
	
	/**
	 * Place an outgoing call as audio or video call.
	 * 
	 * @param number telephone number
	 * @param contactName remote contacts name
	 * @param type call type
	 * @param video Boolean for video or audio call
	 */
	final void placeCall(String number,String contactName, int type, boolean video)
	{
		// Connect the call if there is a valid number present
		if (CallLog.Calls.OUTGOING_TYPE == type && number != null) {
			// Spaces are stripped first, so "12 34" becomes "1234", or "1234;pstn" for a Skycall
			// PSTN call.
			number = number.replaceAll(" ","");
			if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP") && pstnCall)
				number = number + ";pstn";
			// Video is requested only when both the caller asks for it and Wi-Fi is connected.
			callLib.connectCall(number, contactName, video && TeliodroidApp.isWifiConnected());
		}
	}
	
	/**
	 * Answer the incoming call.
	 *
	 * @param video video mode to answer with
	 */
	void answerCall(int video) {
		// Only an incoming call can be answered; once the state is ANSWERING, further calls do
		// nothing.
		if (state == CallState.INCOMING) {
			stopRinging();
			// From here on the call counts as answered for the log entry, the data counter and the
			// missed call notification in endCall.
			callType = CallLog.Calls.INCOMING_TYPE;
			// Skycall always answers without video
			int mode = TeliodroidApp.getAppFlavor().equals("SKYCALL_APP") ? 0 : video;
			callLib.answer(mode);
			setState(CallState.ANSWERING);
		}
	}
	
	/**
	 * Check the available credit before placing a paid call and ask the user to confirm.
	 *
	 * @param number telephone number
	 * @param contactName remote contacts name
	 * @param video Boolean for video or audio call
	 * @param credit the credit, fetched off the main thread by the call event thread
	 */
	void confirmPaidCall(String number, String contactName, boolean video, String credit) {
		Resources resources = getResources();
		// Credit is compared as text: null, empty or exactly "0" counts as no credit.
		if (credit != null && !credit.equalsIgnoreCase("") && !credit.equalsIgnoreCase("0")) {
			if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {
				// Skycall skips the confirmation; the URI takes the form "sip:" + number + context
				// + "@" + SIP user + ";pay". callType must be OUTGOING_TYPE or placeCall does
				// nothing.
				placeCall("sip:" + number + (callContext != null ? callContext : "") + "@" + app.getSipDomain() + ";pay",
						contactName, callType, video && TeliodroidApp.isWifiConnected());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				Formatter formatter = new Formatter();
				// The credit string is placed into the confirmation message.
				formatter.format(resources.getString(Strings.paidCallConfirm), credit);
				builder.setMessage(formatter.toString())
						.setCancelable(false)
						.setPositiveButton(resources.getString(Strings.confirmYes), new PaymentDialogListener(this, number, contactName, video))
						.setNegativeButton(resources.getString(Strings.confirmNo), new CancelDialogListener(this));
				builder.create().show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(resources.getString(Strings.noCredit))
					.setCancelable(false)
					.setPositiveButton(resources.getString(Strings.noCreditAction), new DialCallListener(this, number))
					.setNegativeButton(resources.getString(Strings.confirmNo), new DismissDialogListener(this));
			builder.create().show();
		}
	}
	
	/**
	 * Stop all tones of the call and let the UI thread handle the end of the call.
	 *
	 * @param status status text to show, may be null
	 * @param hangup whether the call should be hung up with call control
	 */
	void terminateCall(String status, boolean hangup) {
		// The UI thread runnable gets its own String instance; a null status stays null.
		String statusCopy = status != null ? new String(status) : null;
		// The duration stops here, or its updates would overwrite the status shown below
		// (CallUiUpdater drops those already posted).
		if ( durationTimer != null ) {
			durationTimer.cancel();
			durationTimer = null;
		}
		if ( tonePlayer != null ) {
			tonePlayer.stop();
			tonePlayer = null;
		}
		// Termination is posted because this may run on the call event thread; stopRinging below
		// can run before or after the runnable.
		uiHandler.post(new CallStatusRunnable(this, statusCopy, hangup));
		stopRinging();
	}
	
	/**
	 * Set the current call state and put a runnable task in UI Handler to perform a lookup for the call number
	 *  
	 * @param state
	 */
	void setState(CallState state) {
		// The state is stored before posting so the lookup runnable sees the new state.
		this.state = state;
		
		// Update the views from the UI thread
		uiHandler.post(new CallNumberLookupRunnable(this));
	}
	
	/**
	 * End the entire call.
	 * 
	 * @param remoteHangup If true the parties call we just ended should be hung up also
	 */
	void endCall(boolean remoteHangup) {			
		
		// Check if there is still a duration timer running and stop it
		if ( durationTimer != null ) {
			durationTimer.cancel();
			durationTimer = null;
		}
	
		// If video stop it
		if ( videoStarted ) {
			// View cleanup is posted to the UI thread, while the fields below are reset right
			// away.
			uiHandler.post(new CallViewCleaner(this));
			
			// Reset the preview view, call state and other flags
			previewView = null; 
			videoStarted = false;
			overlayShown = false;
			if (videoWakeLock.isHeld()) {
				videoWakeLock.release();
			}
		}
		
		// Release audio wake lock 
		if ( audioWakeLock != null && audioWakeLock.isHeld() ) {
			audioWakeLock.release();
		}
		
		inCall = false;
		
		// Hangup with call control also
		if ( remoteHangup ) {
			callLib.hangup();
		}
		
		// Interrupt our call event handling thread 
		if(callThread != null) {
			callThread.interrupt();
		}
		
		// Clean up and close the activity
		app.setPreviewView(null);
		// Setting IDLE posts a lookup, so the status shows the extracted number while the activity
		// finishes.
		setState(CallState.IDLE);
		callThread = null;
		
		// Create your log entry here!
		app.addCallLogEntry(contact != null ? contact.getDisplayName() : number, callType, maxCallDuration, number, startTime);
		
		
		// Make an approximation of the amount of data used by this call
		DataUsage dataUsage = PreferenceStore.dataUsage;
		// The longest reported duration is added unscaled; a duration of 120 adds 120 to the
		// counter, and missed calls land in the outgoing counter.
		long bytes = maxCallDuration; 
		if(callType == CallLog.Calls.INCOMING_TYPE) {
			dataUsage.setIncomingBytes(dataUsage.getIncomingBytes() + bytes);
		} else {
			dataUsage.setOutgoingBytes(dataUsage.getOutgoingBytes() + bytes);
		}
		
		// contact is always set on the incoming path of onCreate, so getDisplayName is reached
		// with a non-null contact there.
		if (callType == CallLog.Calls.MISSED_TYPE && !remoteHangup)
		{
			app.showMissedCallNotification(contact.getDisplayName(), number);
		}

                
		// Let go of the sensor manager and it's listener
		if ( sensorManager != null ) {
			sensorManager.unregisterListener(proximityListener);
		}
		
		if (app.getService() != null)
		{
			app.getService().endCallActivity();
		}
		
		// Clear eventqueue and set inCall to false
		app.getEventQueue().clear();
		// Clearing inCall lets the next call screen get past the inCall check in onCreate.
		app.setInCall(false);
		
		// Cancel notification
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Id 10 matches the ongoing call notification posted in onCreate.
		notificationManager.cancel(10);
		
		// Finish the activity
		this.finish();
	}
	
	/**
	 * Method to clean up call and end the call.
	 */
	final void hangUp() {	
		
		// Stop any ringing and stop any call session playing
		stopRinging();
		if ( tonePlayer != null ) {
			tonePlayer.stop();
			tonePlayer = null;
		}
		
		// Check if we have an ringing timer and if so stop that also
		if ( ringTimer != null ) {
			ringTimer.cancel();
			ringTimer = null;
		}
	
		// End the entire call and hang up with call control
		endCall(true);
	}
	
	/**
	 * Put the given text string in our status text box and display the string.
	 * 
	 * @param status text to display
	 * @param detail text to display
	 */
	final void showCallText(String status, String detail) {
		
		// Setting the display number first
		TextView statusText = ((TextView)findViewById(Ids.callStatus));
		statusText.setText(status);
		statusText.setGravity(Gravity.CENTER);
		
		// Here we handle the detail if there is one
		TextView detailText = ((TextView)findViewById(Ids.callDetail));
		// A null or empty detail hides the detail view.
		if ( detail != null && detail.length() > 0) {
			detailText.setVisibility(View.VISIBLE);
			detailText.setText(detail);
			detailText.setGravity(Gravity.CENTER);
		} else {
			detailText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Show the given text without any detail.
	 *
	 * @param status text to display
	 */
	void showCallText(String status) {
		showCallText(status, null);
	}
	
	/**
	 * Change the number of the call and look up the matching contact.
	 *
	 * @param number the new number
	 */
	void updateNumber(String number) {
		this.number = number;
		Contact foundContact = ContactResolver.findContactByNumber(this.number);
		if (foundContact != null) {
			contact = foundContact;
		} else {
			// An unknown number gets a contact with no name.
			contact = new Contact(null, this.number);
		}
		// The contact UI is updated through runOnUiThread so this can be called from any thread.
		runOnUiThread(new CallNumberRunnable(this));
	}
	
	/**
	 * Update the call duration and start the video views once the call has video.
	 */
	void updateCallDuration() {
		long callDuration = callLib.callDuration();
		// Video setup runs once per call: the videoStarted flag blocks repeats, and the portrait
		// lock from onCreate is lifted so video can rotate.
		if (!videoStarted && callLib.hasVideo() && videoView == null) {
			uiHandler.post(new VideoSetupRunnable(this));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if ( !videoWakeLock.isHeld() ) {
				videoWakeLock.acquire();
			}
			videoStarted = true;
		}
		// Keep the largest value seen so a lower later reading never shrinks the logged duration.
		if (callDuration > maxCallDuration) {
			maxCallDuration = callDuration;
		}
		String duration = DurationFormatter.formatDuration(callDuration);
		uiHandler.post(new CallUiUpdater(this, duration));
		// The overlay is posted only once per video view.
		if (videoView != null && !overlayShown) {
			uiHandler.post(new PipUpdateRunnable(this));
			overlayShown = true;
		}
	}
	
	/**
	 * Set visibility of the switch camera button based on the input.
	 * 
	 * @param visible Sets the visibility of the switch camera button
	 */
	final void setSwitchCameraVisible(boolean visible) {
		if ( visible ) {
			switchCameraButton.setEnabled(true);
			switchCameraButton.setVisibility(View.VISIBLE);
		} else {
			switchCameraButton.setEnabled(false);
			switchCameraButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Show the switch camera button.
	 */
	void showSwitchCameraButton() {
		setSwitchCameraVisible(true);
	}
	
	/**
	 * When the overlay animation ends the switch camera button is hidden and disabled.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		setSwitchCameraVisible(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Ids.hangupButton) {
			hangUp();
		} else if (v.getId()==Ids.switchCamera) {
			// cameraFacing tracks the camera last set so onResume can select it again.
			if (cameraFacing==CameraChooserBase.FRONT) {
				callLib.setCamera(CameraChooserBase.BACK);
				cameraFacing = CameraChooserBase.BACK;
			} else {
				callLib.setCamera(CameraChooserBase.FRONT);
				cameraFacing = CameraChooserBase.FRONT;
            }
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Retrieve the display rotation
		WindowManager mWinMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The rotation is read up front because landscape needs it to pick the video orientation.
		int displayRotation = mWinMgr.getDefaultDisplay().getOrientation();
		
		/*
		 * Only rearrange the layout while showing video. 
		 */
		if (videoView != null) {	
			LinearLayout llRoot = (LinearLayout) findViewById(Ids.callRoot);
			
			/*
			 * We have to do the lock before removing the view otherwise it will wipe the buffer on the surface
			 * and we will have a black screen until the audio lock has been turned.
			 */
			boolean oldAudioLock = app.getService().audioLock();
			
	    	/*
	    	 * Remove the bottom layout. If we are in portrait mode onto re-add it again. 
	    	 */
	    	llRoot.removeView(bottomLayout);
			
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				llRoot.addView(bottomLayout);
				callLib.setVidOrient(0x1);
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape with any other rotation the video orientation is left unchanged.
				if (displayRotation == Surface.ROTATION_90) {
					callLib.setVidOrient(0x3);
				} else if (displayRotation == Surface.ROTATION_270) {
					callLib.setVidOrient(0x4);
				}
			}
			app.getService().audioUnlock(oldAudioLock);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	/*
    	 * Set the pixel format to make sure we can blend surfaces seamlessly.
    	 */
    	getWindow().setFormat(PixelFormat.RGBA_8888);
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        super.onCreate(savedInstanceState);
    	// requestWindowFeature must come before setContentView, which happens further down.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	Resources resources = getResources();
    	
        // Need the application context
        app = (TeliodroidApp)getApplication();
        
        // Acquire call intent and data
        Intent it = getIntent();
        
        
        // A "tab" extra while no call is connected redirects to the call log tab instead of
        // showing a call screen.
        if(it.getStringExtra("tab")!= null && !app.isInCall())
        {
			Intent inte = new Intent(TeliodroidApp.getInstance(),
					Tabs.class);
			inte.putExtra("tab", "call_log");
			startActivity(inte);
			this.finish();
        }
        else
        {
        	// Only one call screen runs at a time: while the app is marked in call a new
        	// instance finishes at once, and endCall clears the flag.
        	if (app.isInCall())
        	{
        		this.finish();
        	}
        	else{
        	
		    	/*
		    	 * Turn on the screen for this activity. 
		    	 */
		    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
		    			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        	
        	
	    	// Video wake lock to keep the screen on
	    	PowerManager mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    	// Both wake locks are only created here; they are acquired in onResume or when video
	    	// starts.
	    	videoWakeLock = mPowerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE |
	    			PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
	    					PowerManager.ACQUIRE_CAUSES_WAKEUP, "Teliophone - video");

	    	// Audio wake lock to keep the device awake during the call
	    	audioWakeLock = mPowerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE |
	    			PowerManager.SCREEN_DIM_WAKE_LOCK |
	    					PowerManager.ACQUIRE_CAUSES_WAKEUP, "Teliophone - audio");
	    	
	        setContentView(Layouts.callScreen);
	    	
	        // Get the view for the selfview/preview stuff
	        previewView = (PreviewView)findViewById(Ids.preview);
	        previewView.initSurface();
	        app.setPreviewView(previewView);
	        
			// Get the layout which will have the controls
			bottomLayout = (LinearLayout) findViewById(Ids.bottomControls);
	
			// Player for the ringtone of incoming calls
			ringtonePlayer = new AsyncPlayer("Ringtone");
			
			// Vibrator used while ringing
			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);	
			
			// Make sure the answer layout is hidden by default (till we receive an incoming call)
	    	((LinearLayout) findViewById(Ids.answerControls)).setVisibility(View.GONE);
	
	        if (Intent.ACTION_CALL .equals(it.getAction())) {
	            // For a tel: URI the scheme specific part is the number, e.g. "tel:12345" gives
	            // "12345".
	            number = it.getData().getSchemeSpecificPart();
	            
	            //Issue a warning to user if the account is not registered.
	            if(!app.isRegistered()){
	            	final String setNumber = number;
		        	Resources res = getResources();
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            	builder.setMessage(res.getString(no.dorvinix.teliodroid.Strings.micMutedWarning))
	            			.setCancelable(false)
	            			.setPositiveButton(res.getString(no.dorvinix.teliodroid.Strings.dial), new CallDialListener(this,setNumber))
	            			.setNegativeButton(res.getString(no.dorvinix.teliodroid.Strings.hangup), new CallHangupDialogListener(this));
	            	AlertDialog alert = builder.create();
	            	alert.show();
	            }
	            
	            callType = CallLog.Calls.OUTGOING_TYPE;
	            setState(CallState.OUTGOING);
	            
	            // See if we can find the contact by the provided number or if we need to create a generic contact
            	contact = ContactResolver.findContactByNumber(number);
	            // An unknown number takes the network country as phone context, a known contact
	            // the SIM country.
	            if (contact == null) {
	            	contact = new Contact(null,number);
	            	callContext = ";phone-context="+app.getNetworkCountry();
            	} else {
            		callContext = ";phone-context="+app.getSimCountry();
	            }
            	
            	pstnCall = it.getBooleanExtra("pstn", false);
            	
           		// The call type extra defaults to 1; only 2 makes this a video call.
           		if (it.getIntExtra("android.phone.extra.calltype", 1) == 2)
           		{
           			videoCall = true;
           		}
            
	        } else if("no.dorvinix.NEW_OUTGOING_SIP_CALL".equals(it.getAction())){
	        	
	        	app.getEventQueue().clear();
	        	
				// Without network the method returns before the start time, call thread and
				// notification are set up; the dialog listener ends the call.
				if (!app.canUseNetwork())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	        	builder.setMessage(resources.getString(no.dorvinix.teliodroid.Strings.networkUnavailable))
                    .setCancelable(false)
                    .setNegativeButton("Ok", new CallEndDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
				}
	        	
	            number = it.getStringExtra("number");
	            callContext = it.getStringExtra("context");
	    		pstnCall = it.getBooleanExtra("pstn", false);
	    		videoCall = it.getBooleanExtra("video", false);
	            
	    		// Special handling in case we get passed the last number
	    		if("no.dorvinix.CALL_LOG_LAST_NUMBER".equals(number)) {
	    			number = app.getLastNumber();
	    			if(number == null || "".equals(number)) {
	    				endCall(false);
	    				return;
	    			}
	    		}
	    		
	    		
	            // See if we can find the contact by the provided number or if we need to create a generic contact
	            contact = ContactResolver.findContactByNumber(number);
	            if(contact == null) {
	            	contact = new Contact(null,number);
	            }
	            
	            callType = CallLog.Calls.OUTGOING_TYPE;
	            
	            // Call has now transitioned to an outgoing state
	            setState(CallState.OUTGOING);
	        } else if ("no.dorvinix.NEW_INCOMING_SIP_CALL".equals(it.getAction())) {
	        	
	           	number = ContactResolver.extractNumber(it.getStringExtra("number"));
	            
	            // See if we can find the contact by the provided number
	            contact = ContactResolver.findContactByNumber(number);

	            if(contact == null) {
	            	contact = new Contact(null,number);
	            }
	            // An incoming call is logged as missed until answerCall switches it to
	            // INCOMING_TYPE, which also changes the data counter and suppresses the missed
	            // call notification.
	            callType = CallLog.Calls.MISSED_TYPE;
	            
	            // Call has transitioned to an incoming state
	            setState(CallState.INCOMING);
	            
				Resources res = getResources();
				
				final LinearLayout bottomControls = (LinearLayout) findViewById(Ids.bottomControls);
				final LinearLayout answerControls = (LinearLayout) findViewById(Ids.answerControls);
				
				// Enable the answer layout here
				answerControls.setVisibility(View.VISIBLE);
				// The answer controls replace the bottom controls until one of the drawers is
				// opened.
				bottomControls.setVisibility(View.GONE);
				
				if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
				{
					TextView tv = (TextView) findViewById(Ids.answerHint);
					tv.setText(res.getString(Strings.skycallAnswerHint));
				}
	            
	            SlidingDrawer drawer = (SlidingDrawer) findViewById(Ids.answerDrawer);
	            drawer.setOnDrawerOpenListener(new AnswerDrawerListener(this,answerControls,bottomControls));
	            
	            boolean isSkyCall = TeliodroidApp.getAppFlavor().equals("SKYCALL_APP");
	            
	            // The video answer drawer is shown only for a video offer outside Skycall.
	            if ( callLib.hasVideo() && !isSkyCall) {
		            drawer = (SlidingDrawer) findViewById(Ids.videoAnswerDrawer);
		            drawer.setVisibility(View.VISIBLE);
	    			drawer.setOnDrawerOpenListener(new VideoAnswerDrawerListener(this,answerControls,bottomControls));
	            }
	            
	            drawer = (SlidingDrawer) findViewById(Ids.rejectDrawer);
	            drawer.setOnDrawerOpenListener(new RejectDrawerListener(this,answerControls,bottomControls));
	            
	            // The ringing flag keeps a second ringtone and vibration from starting.
	            if (!ringing) {
                // Set the volume to avoid screwing up the volume controls on the phone 
                setVolumeControlStream(AudioManager.STREAM_RING);
                
                // Ringing
                Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtonePlayer.play(this, ringUri, true, AudioManager.STREAM_RING);

                long[] pattern={0, 200, 500};
                // Pattern {0, 200, 500} repeated from index 0: start at once, vibrate 200 ms,
                // pause 500 ms, a 700 ms cycle until cancelled.
                vibrator.vibrate(pattern, 0);
                ringing = true;
	            }
	        }
	        else {
	            Log.e(tag, "Unknwon action; " + it.getAction());
	            finish();
	            return;
	        }
	        
	        // This start time goes into the call log entry in endCall.
	        this.startTime = System.currentTimeMillis();
	        

	        
			// The contact name is taken only for outgoing calls, from the entry whose number
			// matches exactly.
			if (callType == CallLog.Calls.OUTGOING_TYPE && contact != null) {    	
				if (contact.getNumbers() != null) {
					for (Object entry: contact.getNumbers()) {
						ContactNumber number = (ContactNumber) entry;
						if (number.getNumber().equals(this.number)) {
							contactName = number.getDisplayName();
							break;
						}
					}
				}
			}
			
			
			// With a context the number is sent as "sip:" + number + context + "@" + SIP user,
			// except in the STANDALONE flavor; incoming calls have no context.
			if (callContext != null)
			{
				if (!TeliodroidApp.getAppFlavor().equals("STANDALONE_APP"))
					placeCall("sip:" + number +callContext + "@"+ app.getSipDomain(),contactName,callType,videoCall);
				else
					placeCall(number,contactName,callType,videoCall);
			}
			else
				placeCall(number,contactName,callType,videoCall);
				
	       
	        /*
	         * Need to acquire current number of cameras early to set things up correctly in case there will 
	         * be a video call. 
	         */
	        cameraCount = callLib.getNumCameras();
	        if (cameraCount>1) {
	        	switchCameraButton = ((ImageButton)findViewById(Ids.switchCamera));
	        	switchCameraButton.setOnClickListener(this);
	        	hasMultipleCameras = true;
	        }
	        
	        // These flags back the in-call menu: menu item 0 toggles isAudioMuted into muteAudio,
	        // 3 toggles isVideoMuted into muteVideo and 4 toggles isOnHold into hold, so each
	        // call starts with all three off.
	        app.setInCall(true);
	        app.setAudioMuted(false);
	        app.setVideoMuted(false);
	        app.setOnHold(false);

	        
	        // Register this application with the sensor manager
	        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	        // The proximity listener stays registered until endCall unregisters it.
	        sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	        
	        //When a call begins, the call screen is locked to portrait mode.
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        
	        // inCall is set before the thread starts so the event thread never starts out seeing
	        // the call as inactive.
	        callThread = new CallEventThread(this);
	        
	        inCall = true;
	        callThread.start();
	        
		String brandName = TeliodroidApp.getBrandName();
        	String notificationText = resources.getString(Strings.notificationOngoingCall);
        	if (contact != null && contact.getDisplayName() != null)
        		notificationText += contact.getDisplayName();
		else
			notificationText += this.number;

        	//Set notification on notification bar
        	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        	Notification notifications = new Notification(Drawables.notificationIcon, brandName,System.currentTimeMillis());
        	PendingIntent contentIntent = PendingIntent.getActivity(this,0, new Intent(this,CallActivity.class), 0);

		// FLAG_NO_CLEAR keeps the ongoing call notification until endCall cancels id 10.
		notifications.flags |= Notification.FLAG_NO_CLEAR;
		TeliodroidApp.setLatestEventInfo(notifications,this,brandName,notificationText,contentIntent);
	        notificationManager.notify(10,notifications);
	        
    	}
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
    	int currentAudioStream = getVolumeControlStream();
		// Only the first press is consumed; repeated back events fall through to the checks below.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
			// The back key is consumed during a call
            return ret;
        }
		// Volume keys go to the service only on the voice call stream; when audioAdjustVolume
		// returns false the default handling runs.
		if (currentAudioStream == AudioManager.STREAM_VOICE_CALL) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					&& app.getService().audioAdjustVolume(AudioManager.ADJUST_RAISE)) {
				return ret;
			}
			// Volume down also silences a ringtone or vibration that is still running before the
			// call volume is changed.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				//It should override the volume when ringing
				stopRinging();
				if (app.getService().audioAdjustVolume(AudioManager.ADJUST_LOWER)) {
					return ret;
				}
			}
		}
        
        return super.onKeyDown(keyCode, event);  

	}   
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		if (app == null) {
			app = (TeliodroidApp)getApplication();
		}
		
		switch (item.getItemId())
		{
		// Item ids must match the ids added in onPrepareOptionsMenu.
		case 0:
			app.setAudioMuted(!app.isAudioMuted());
			if (app.getBaresip()!=null) {
				app.getBaresip().muteAudio(app.isAudioMuted());		
			}
			break;
		case 1:
			KeyboardDialog dialog = new KeyboardDialog(this,app.getService().isSpeaker());
			dialog.show();
			break;
		case 2:
			app.getService().setSpeaker(!app.getService().isSpeaker());
			break;
		case 3:
			app.setVideoMuted(!app.isVideoMuted());
			if (app.getBaresip()!=null) {
				app.getBaresip().muteVideo(app.isVideoMuted());
			}			
			break;
		case 4:
			app.setOnHold(!app.isOnHold());
			if (app.getBaresip()!=null) {
				app.getBaresip().hold(app.isOnHold());
			}
			break;			
		}
		
		
		return true;
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Wake locks are released while paused and acquired again in onResume.
    	if (videoWakeLock != null) {
			// Release wake locks
    		if ( videoWakeLock.isHeld() ) {
    			videoWakeLock.release();
    		}
        }

		// The video capture stopped here is started again in onResume.
		if (videoView != null) {
			videoView.stop();
		}
		
        if ( audioWakeLock != null ) {
        	if ( audioWakeLock.isHeld() ) {
        		audioWakeLock.release();
        	}
        }
        
		// Clean up
		unregisterReceiver(mediaButtonReceiver);
		unregisterReceiver(headsetReceiver);
		
		if (app == null) {
			app = TeliodroidApp.getInstance();
		}
		
		if(app.getService() != null) {
			app.getService().streamSolo(false);
		}
    }
        
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Resources resources = getResources();
		menu.clear();
	
		menu.add(0, 0, 0, resources.getString(Strings.menuMute));
		if (app.isAudioMuted()) {
			menu.findItem(0).setIcon(getResources().getDrawable(Drawables.micOff));
		} else {
			menu.findItem(0).setIcon(getResources().getDrawable(Drawables.micOn));
		}
		
		menu.add(0, 1, 0, resources.getString(Strings.menuKeypad));
        menu.findItem(1).setIcon(getResources().getDrawable(Drawables.keypad));
        
        menu.add(0, 2, 0, resources.getString(Strings.menuSpeaker));
        if (app.getService().isSpeaker()) {
        	menu.findItem(2).setIcon(getResources().getDrawable(Drawables.speakerOn));
        } else {
        	menu.findItem(2).setIcon(getResources().getDrawable(Drawables.speakerOff));
        }
       
        // The video mute item exists only while a video view is shown.
        if (videoView != null) {
        	menu.add(0, 3, 0, resources.getString(Strings.menuMuteVideo));
        	if (app.isVideoMuted()) {
        		menu.findItem(3).setIcon(getResources().getDrawable(Drawables.videoOff));
        	} else {
        		menu.findItem(3).setIcon(getResources().getDrawable(Drawables.videoOn));
        	}
        }
        
        menu.add(0, 4, 0, resources.getString(Strings.menuHold));
        if (app.isOnHold()) {
        	menu.findItem(4).setIcon(getResources().getDrawable(Drawables.holdOn));
        } else {
        	menu.findItem(4).setIcon(getResources().getDrawable(Drawables.holdOff));
        }  

        return true;
	}

    @Override
    public void onResume() {
    	Resources resources = getResources();
    	
	        // Start capturing from current camera
	        if (videoView != null) {
	        	videoView.start();
	        	
	        	if ( !videoWakeLock.isHeld() ) {
	        		videoWakeLock.acquire();
	        	}
	    
	        	// Switch to the other camera once before selecting the current one
	        	if (cameraFacing==CameraChooserBase.FRONT) {
	        		callLib.setCamera(CameraChooserBase.BACK);
	        	} else {
	        		callLib.setCamera(CameraChooserBase.FRONT);
	        	}
	        	callLib.setCamera(cameraFacing);
	        }
		
	        /*
	         * Put an audio wake lock to keep CPU on 
	         */
	        if ( !audioWakeLock.isHeld() ) {
	        	audioWakeLock.acquire();
	        }
	        
	        // Track media button presses
	        IntentFilter mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
	        // ACTION_MEDIA_BUTTON is an ordered broadcast; priority 999 puts this receiver ahead
	        // of receivers with lower priority.
	        mediaButtonFilter.setPriority( 999 );
	        registerReceiver(mediaButtonReceiver, mediaButtonFilter);
	        
	        // Track when headset is removed/plugged
	        Intent headsetIntent = registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	        headsetPlugged = headsetIntent != null && (headsetIntent.getIntExtra("state", 0) != 0);

		    // Hang up button
	        hangupButton = ((Button) findViewById(Ids.hangupButton));
	        if (hangupButton != null) {
	        	hangupButton.setOnClickListener(this);
	        }
	        
			// Set the volume to avoid screwing up the volume controls on the phone 	 
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			
			// Update the call text with the contact info resolved on resume
			if (state == CallState.INCOMING) {
				// Now is a good time to retrieve some context on the contact if we can. The number
				// lookup server is asked over the network, so this runs off the main thread.
				new Thread(new IncomingCallerLookup(this), "CallerLookup").start();
			}
			
			statusFadePending = true;
			/*
			 * True if more than one camera is present.
			 */
			hasMultipleCameras = cameraCount>1;
			
			super.onResume();
    }
}
