/*
 * Runs as a started Android service that provisions a SIP account, reacts to events from the
 * native baresip library and drives call audio. onStartCommand wires up the app object, audio
 * manager, ring-back player and GSM call-state listener, then starts provisioning on a new thread.
 * provisionAndNotify turns provision's result into a CallState broadcast; on success the returned
 * text is the baresip configuration. onBaresipEvent then updates registration state, posts strings
 * to the app's event queue and switches audio through startAudio, stopAudio and setSpeaker,
 * sharing audioThread and audioSource with LibraryStarter.
 */
package no.dorvinix.teliodroid.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import com.facebook.android.Facebook;
import no.dorvinix.jni.AndroidAudio;
import no.dorvinix.jni.Baresip2JNILib;
import no.dorvinix.teliodroid.RawResources;
import no.dorvinix.teliodroid.activities.facebook.SessionStore;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.audio.AudioSource;
import no.dorvinix.teliodroid.audio.AudioThread;
import no.dorvinix.teliodroid.audio.Volume;
import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.blob.BlobSyncResult;
import no.dorvinix.teliodroid.http.RawResourceReader;
import no.dorvinix.teliodroid.http.ServerClient;
import no.dorvinix.teliodroid.interceptors.C2DMReceiver;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactResolver;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.ConversationStore;
import no.dorvinix.teliodroid.util.PreferenceStore;
import no.dorvinix.teliodroid.util.RingbackPlayer;
import no.dorvinix.teliodroid.util.SipEvent;

public class TeliodroidService extends Service {

  private static final String LOG_TAG = TeliodroidService.class.getName();
  /**
   * Action of stateIntent. Every state broadcast carries the CallState name under the STATE extra.
   */
  public final static String BROADCAST_PHONE_STATE_CHANGE = "PHONE_STATE_CHANGE";
  public final static String STATE = "STATE";
  public final static String BROADCAST_ACCOUNT_CHANGE = "ACCOUNT_CHANGE";
  public final static float VOLUME_STEP = 0.2f;

  private Context context;
  /**
   * Stay null until LibraryStarter has started baresip and filled them in, which is why the audio
   * methods check them before use.
   */
  AudioSource audioSource;
  AudioThread audioThread;
  private AudioManager audioManager;
  private RingbackPlayer tonePlayer;
  /**
   * The audio thread volume is gain times speakerGain. For example, a gain of 0.8 with the speaker
   * on (0.75) gives 0.6.
   */
  private float gain = 1.0f;
  private float speakerGain = 1.0f;
  final  Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * One Intent shared by every state broadcast. Each putExtra overwrites the STATE value left by
   * the previous broadcast.
   */
  final Intent stateIntent = new Intent(BROADCAST_PHONE_STATE_CHANGE);
  TeliodroidApp app;
  PreferenceStore preferences;
  /**
   * Read from the last server response in provision, then read by provisionAndNotify to build the
   * signup page address. It keeps its old value when a later response has none.
   */
  String supportUrl;

  
  /**
   * Created with the service but registered for call state changes only in onStartCommand, and
   * unregistered in onDestroy.
   */
  private final PhoneStateListener phoneStateListener = new PhoneCallStateListener(this);
  
  
  /**
   * Returns the second whitespace separated token of the first line that
   * starts with the given keyword.
   */
  private static String findConfigValue(String contents, String keyword) {
    // Example: contents "audio_gain 1.5\nx 2" with keyword "audio_gain" splits the first line into
    // ["audio_gain", "1.5"] and returns "1.5".
    String[] lines = contents.split("\n");
    for (String line: lines) {
      // The keyword must start the line, because leading spaces are trimmed only after this check.
      // A line holding only the keyword is passed over, and the search goes on to later lines.
      if (line != null && line.startsWith(keyword)) {
        String[] fields = line.trim().split("\\s+");
        if (fields.length > 1) {
          return fields[1];
        }
      }
    }
    return null;
  }

  
  /**
   * Returns the baresip configuration on success, otherwise a failure status.
   */
  private String provision(HashMap params) {
    
    String status = "";
    String udid = null;
    
    // The STANDALONE and GOJI flavors pass true and SKYCALL passes false. Any other flavor leaves
    // udid null and fails below as not registered.
    if ("STANDALONE_APP".equals(TeliodroidApp.getAppFlavor())) {
      udid = preferences.getOrCreateId(true);
    } else if ("SKYCALL_APP".equals(TeliodroidApp
                                       .getAppFlavor())) {
      udid = preferences.getOrCreateId(false);
    } else if ("GOJI_APP".equals(TeliodroidApp
                                       .getAppFlavor())) {
      udid = preferences.getOrCreateId(true);
    }

    if (udid == null) {
      Log.e(LOG_TAG, "Unable to find device identifier for provisioning");
      status = "PROVISION_FAILED_NOT_REGISTERED";
      return status;
    }

    // We always load the local provisioning file first
    String baresipConf = "";
    try {
      // If the bundled base config cannot be read, it stays empty and provisioning still
      // continues.
      baresipConf = RawResourceReader.readRawResource(context, RawResources.baresipConfig);
    } catch (IOException e) {
      Log.w(LOG_TAG,
            "Unable to read local config file: " + e.getLocalizedMessage());
    }

    try {
      String localProvisioning = RawResourceReader.readRawResource(context, RawResources.localProvisioning);
      // A non-empty local provisioning file stops the method here, so the server is never
      // contacted. On this path default_country and is_authenticated are not read, and supportUrl
      // keeps its old value.
      if (localProvisioning != null && localProvisioning.length() > 0) {
        app.setGain(findConfigValue(localProvisioning, "audio_gain"));
        app.setNumberLookupUrl(findConfigValue(localProvisioning,"number_lookup_url"));
        app.setContactServerUrl(findConfigValue(localProvisioning,"contact_server_url"));
        app.setOnlineServerUrl(findConfigValue(localProvisioning,"online_server_url"));
        app.setUserServerUrl(findConfigValue(localProvisioning,"user_server_url"));
        app.setBlobServerUrl(findConfigValue(localProvisioning,"gem_server_url"));

        String appId = findConfigValue(localProvisioning, "facebook_app_id");
        if (appId != null) {
          Facebook session = new Facebook(appId);
          SessionStore.restoreSession(session, TeliodroidService.this);
          app.setFacebookSession(session);
        }

        baresipConf = baresipConf + localProvisioning;
        return baresipConf;
      }

    } catch (IOException e) {
      Log.w(LOG_TAG, "Unable to provision using local file: " + e.getLocalizedMessage());
    }

    try {
      
      String content = null;
      
      // Placeholder only; it is overwritten by the server's status code below.
      String responseCode = "200";
      // Callers may pass null (onStartCommand does), so an empty map is created before the device
      // id is added.
      if (params == null) {
        params = new HashMap<String, String>();
      }

      if (TeliodroidApp.getAppFlavor().equals("STANDALONE_APP")) {
        params.put("imei", udid);
        params.put("udid", udid);
      }
      
      // Element 0 of the result is used as the HTTP status code and element 1 as the response
      // body.
      String[] serverResponse = ServerClient.request(context, params,
                                                     app.getAppVersion());
      content = serverResponse[1];
      responseCode = serverResponse[0];
      supportUrl = findConfigValue(content, "support_url");

      app.setGain(findConfigValue(content,"audio_gain"));

      app.setNumberLookupUrl(findConfigValue(content, "number_lookup_url"));
      app.setContactServerUrl(findConfigValue(content, "contact_server_url"));
      app.setOnlineServerUrl(findConfigValue(content, "online_server_url"));
      app.setUserServerUrl(findConfigValue(content, "user_server_url"));
      app.setBlobServerUrl(findConfigValue(content, "gem_server_url"));
      app.setDefaultCountry(findConfigValue(content, "default_country"));

      String isAuthenticated = findConfigValue(content,"is_authenticated");
      // Only the exact value "false" marks the number unverified; a missing key or any other value
      // marks it verified.
      if (isAuthenticated != null && "false".equals(isAuthenticated)) {
        app.setVerified(false);
      } else {
        app.setVerified(true);
      }

      String appId = findConfigValue(content, "facebook_app_id");
      if (appId != null) {
        Facebook session = new Facebook(appId);
        SessionStore.restoreSession(session, TeliodroidService.this);
        app.setFacebookSession(session);
      }

      // The checks run in this order. A body containing "account" in any case means success,
      // whatever the code; then 404 means not registered; then 401 means a one-time password is
      // needed; then a standalone build whose body gave a support_url means not registered;
      // anything else means retry. For example, code 401 with an account body still succeeds.
      if (content != null && content.toLowerCase().contains("account")) {
        status = baresipConf + content;
      } else if (responseCode.equalsIgnoreCase("404")) {
        status = "PROVISION_FAILED_NOT_REGISTERED";
      } else if (responseCode.equalsIgnoreCase("401")) {
        status = "PROVISION_FAILED_OTP_NEEDED";
      } else if (TeliodroidApp.getAppFlavor()
                     .equals("STANDALONE_APP")
                     && supportUrl != null) {
        status = "PROVISION_FAILED_NOT_REGISTERED";
      } else {
        status = "PROVISION_FAILED_RETRY";
      }
    } catch (NoSuchAlgorithmException e) {
      Log.e(LOG_TAG, "Prov exception: " + e.getLocalizedMessage());
      e.printStackTrace();
      return "PROVISION_FAILED_EXIT";
    } catch (CertificateException e) {
      Log.e(LOG_TAG, "Prov exception: " + e.getLocalizedMessage());
      e.printStackTrace();
      return "PROVISION_FAILED_EXIT";
    } catch (KeyStoreException e) {
      Log.e(LOG_TAG, "Prov exception: " + e.getLocalizedMessage());
      e.printStackTrace();
      return "PROVISION_FAILED_EXIT";
    } catch (SSLException e) {
      Log.e(LOG_TAG, "Prov exception: " + e.getLocalizedMessage());
      e.printStackTrace();
      return "PROVISION_FAILED_EXIT";
    } catch (UnknownHostException e) {
      Log.e(LOG_TAG, "Prov exception: " + e.getLocalizedMessage());
      e.printStackTrace();
      return "PROVISION_FAILED_EXIT";
    } catch (IOException e) {
      Log.e(LOG_TAG, "Prov exception: " + e.getLocalizedMessage());
      e.printStackTrace();
      return "PROVISION_FAILED_RETRY";
    }
    return status;
  }

  /**
   * Provisions the account and broadcasts the resulting state.
   */
  String provisionAndNotify(HashMap params) {
    // PROVISIONING is broadcast before any work, so listeners see progress while provision runs.
    app.setProvisionStatus(CallState.PROVISIONING);
    stateIntent.putExtra(STATE, CallState.PROVISIONING.toString());
    sendBroadcast(stateIntent);

    // Without a provisioning URL the server is never asked and the device is treated as not
    // registered.
    String status = "PROVISION_FAILED_NOT_REGISTERED";
    if (app.getProvisioningUrl() != null) {
      status = provision(params);
    }

    // Each failure string maps to its own CallState. Any other result is the configuration text
    // itself and counts as PROVISION_OK.
    if ("PROVISION_FAILED_RETRY".equals(status)) {
      app.setProvisionStatus(CallState.PROVISION_FAIL_RETRY);
      stateIntent.putExtra(STATE, CallState.PROVISION_FAIL_RETRY.toString());
      sendBroadcast(stateIntent);
    } else if ("PROVISION_FAILED_EXIT".equals(status)) {
      app.setProvisionStatus(CallState.PROVISION_FAIL);
      stateIntent.putExtra(STATE, CallState.PROVISION_FAIL.toString());
      sendBroadcast(stateIntent);
    } else if ("PROVISION_FAILED_NOT_REGISTERED".equals(status)) {
      app.setProvisionStatus(CallState.PROVISION_PROGRESS_SIGNUP);
      stateIntent.putExtra(STATE, CallState.PROVISION_PROGRESS_SIGNUP.toString());
      sendBroadcast(stateIntent);
      // Open the signup page in the browser
      if (supportUrl != null && !TeliodroidApp.getAppFlavor().equals("GOJI_APP")) {
        // With supportUrl S the browser opens S?sn=<device id>&type=Teliodroid.
        Intent signupIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(supportUrl + "?sn=" + preferences.getOrCreateId(true) + "&type=Teliodroid"));
        // A service has no activity task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from here.
        signupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(signupIntent);
      }
    } else if ("PROVISION_FAILED_OTP_NEEDED".equals(status)) {
      app.setProvisionStatus(CallState.PROVISION_PROGRESS_OTP);
      stateIntent.putExtra(STATE, CallState.PROVISION_PROGRESS_OTP.toString());
      sendBroadcast(stateIntent);
    } else {
      app.setProvisionStatus(CallState.PROVISION_OK);
      stateIntent.putExtra(STATE, CallState.PROVISION_OK.toString());
      sendBroadcast(stateIntent);
    }
    return status;
  }

  /**
   * Registers for C2DM on Android versions newer than API level 7.
   */
  static void registerC2dm() {
    // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing.
    if (Integer.parseInt(Build.VERSION.SDK) > 7) {
      C2DMReceiver.registerDevice();
    }
  }

  /**
   * Changes the Android audio mode, logging any failure.
   */
  private void setAudioMode(int mode) {
    // Exceptions from setMode are only logged, so the audio sequence that called this keeps
    // running.
    try {
      audioManager.setMode(mode);
    } catch (Exception e) {
      Log.e(LOG_TAG, "audio mode " + mode + " failed: " + e.getMessage());
    }
  }

  private static int audioModeForVersion() {

    boolean isAndroid_1_6 = TeliodroidApp.getAndroidVersion()
                                .equalsIgnoreCase(AndroidVersion.VER_1_6.toString());

    // Only Android 1.6 uses MODE_IN_CALL while audio runs; every other version stays in
    // MODE_NORMAL. setSpeaker relies on this value to decide whether it must lock audio.
    return isAndroid_1_6 ? AudioManager.MODE_IN_CALL
                        : AudioManager.MODE_NORMAL;
  }

  /**
   * Returns the SIP account and domain from the first "account" line, or
   * null if the configuration could not be read.
   */
  static String[] parseSipAccount(String config) {

    BufferedReader reader = new BufferedReader(new StringReader(config));
    String sipAccount = null;
    String sipDomain = null;

    try {
      // Stops at the first line that contains "account" anywhere. With no such line the result is
      // {null, null}, not null.
      for (String line; (line = reader.readLine()) != null; ) {

        if (line.length() > 0) {
          if (line.contains("account")) {
            sipAccount = line.split(":")[1];
            // The greedy ".*" places the group after the last '@', and a '>' must follow later in
            // the line. For the same example, the domain captured is "example.com".
            Pattern pattern = Pattern.compile("^.*@([a-zA-Z0-9\\.-]+).*>.*");
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
              Log.w(LOG_TAG, "Domain: "+matcher.group(1));
              sipDomain = matcher.group(1);
            } else {
              Log.w(LOG_TAG, "No domain found!");
              sipDomain = null;
            }
            break;
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    String[] vals = {sipAccount, sipDomain};
    return vals;
  }

  public boolean audioAdjustVolume(int direction) {

    // The source gain is refreshed from the app's gain on every call, including the direction 0
    // call from startAudio.
    if (audioSource != null && app != null) {
      audioSource.setGain(app.getGain());
    }

    // Manual control is used only for the device model matching the DeviceModel constant; every
    // other model returns false.
    boolean manualVolume = app.getDeviceModel().equalsIgnoreCase(
            DeviceModel.SAMSUNG_GALAXY_S.toString());

    /*
     * With manual volume control, take over the voice call volume unless the
     * tone player is playing.
     */
    if (manualVolume 
        && (tonePlayer == null || !tonePlayer.isPlaying())) {

      if (audioManager != null && audioThread != null) {
        // Volume.adjust gives the new gain for the step. Direction 0 reapplies the current level
        // without showing the system volume UI.
        float mGain = Volume.adjust(direction);
        int flag = (direction == 0) ? 0 : AudioManager.FLAG_SHOW_UI;
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                     Volume.ratio(), flag);
        this.gain = mGain;
        // Combined with speakerGain, so the speakerphone lowers the level relative to the
        // earpiece.
        this.audioThread.setVolume(this.speakerGain * this.gain);
      }
      return true;

    } else {

      /*
       * Otherwise the system manages the volume.
       */
      return false;
    }
  }

  /**
   * Must be paired with audioUnlock, passing it the returned flag, so native audio restarts only
   * if this call stopped it.
   */
  public boolean audioLock() {
    
    boolean stopped = AndroidAudio.stop();
    setAudioMode(AudioManager.MODE_IN_CALL);
    return stopped;
  }

  /**
   * Restores the mode chosen for this Android version, then restarts native audio with the shared
   * thread and source.
   */
  public void audioUnlock(boolean stopped) {

    setAudioMode(audioModeForVersion());
    if (stopped) {
      AndroidAudio.start(this.audioThread, this.audioSource);
    }
  }

  /**
   * setSpeaker(false) runs first and may briefly lock and unlock audio. The native stop, normal
   * mode and unsolo that follow leave audio fully released.
   */
  public void endCallActivity() {
    if (tonePlayer != null) {
      tonePlayer.stop();
    }
    setSpeaker(false);
    AndroidAudio.stop();
    setAudioMode(AudioManager.MODE_NORMAL);
    streamSolo(false);
  }

  public String getIMEI() {

    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    String imei = tm.getDeviceId();
    // A missing, empty or fifteen-zero device id is reported as null.
    if (imei == null || imei.length() == 0 || imei.equals("000000000000000")) {
      return null;
    }
    return imei;
  }

  public boolean isSpeaker() {
    return audioManager.isSpeakerphoneOn();
  }

  public void onBaresipEvent(String type, String arg) {
    
    // type must name a SipEvent constant. valueOf runs before the try block, so an unknown name is
    // thrown back to the caller instead of being logged.
    SipEvent event = SipEvent.valueOf(type);
    
    try {
      switch (event) {
        
        case REGISTER_FAIL:
          // registerAttempts counts REGISTERING events since the last success or failure. After
          // the third REGISTERING event a further REGISTER_FAIL calls registerFailed instead of
          // registering again; below that count, baresip is asked to register again.
          if (registerAttempts < 3) {
            app.getBaresip().register();
          } else {
            registerFailed();
          }
          break;

        case REGISTER_OK:
          app.setProvisionStatus(CallState.REGISTER_OK);
          stateIntent.putExtra(STATE, CallState.REGISTER_OK.toString());
          sendBroadcast(stateIntent);
          app.setRegistered(true);
          // Resetting the count on success gives the next failure sequence a full set of retries.
          registerAttempts = 0;
          break;

        case REGISTERING:
          registerAttempts++;
          app.setProvisionStatus(CallState.REGISTERING);
          stateIntent.putExtra(STATE, CallState.REGISTERING.toString());
          sendBroadcast(stateIntent);
          break;

        case CALL_RINGING:
          app.getEventQueue().add("no.dorvinix.RINGING/"+arg);

          // The audio mode is set both before and after the ring-back tone starts, with solo on
          // the voice stream so only call audio is heard.
          setAudioMode(audioModeForVersion());
          streamSolo(true);
          if (tonePlayer != null) {
            tonePlayer.start();
          }
          setAudioMode(audioModeForVersion());
          break;

        case CALL_PROGRESS:
          app.getEventQueue().add("no.dorvinix.RINGING/"+arg);
          // Native audio starts on progress as well as on establishment. startAudio also stops the
          // ring-back tone.
          startAudio();
          break;

        case CALL_ESTABLISHED:
          startAudio();
          app.getEventQueue().add("no.dorvinix.CALL_ESTABLISHED/");
          break;

        case CALL_CLOSED:
          stopAudio();

          // Only this exact reason, in any case, is reported as a payment event; any other reason
          // is reported as a hang-up.
          if ("Payment required".equalsIgnoreCase(arg)) {
            app.getEventQueue().add("no.dorvinix.CALL_PAYMENT_REQ/"+arg);
          } else {
            app.getEventQueue().add("no.dorvinix.CALL_HANGUP/"+arg);
          }

          setAudioMode(AudioManager.MODE_NORMAL);
          break;

        case CALL_INCOMING:
          // The GSM call state is written by the phone listener. An incoming SIP call is hung up
          // while a GSM call rings or is active.
          int gsmCallState = app.getGsmCallState();
          if (gsmCallState == TelephonyManager.CALL_STATE_OFFHOOK
          || gsmCallState == TelephonyManager.CALL_STATE_RINGING) {
            app.getBaresip().hangup();

          } else {
            // A second incoming call while the app is already in a call is not offered. It is
            // logged as missed with a zero duration and shown as a missed-call notification.
            if (app.isInCall()) {
              String number = ContactResolver.extractNumber(arg);
              Contact contact = ContactResolver.findContactByNumber(number);
              String fullName = null;
              if (contact != null && contact.getDisplayName() != null) {
                fullName = contact.getDisplayName();
              }
              app.addCallLogEntry(fullName, CallLog.Calls.MISSED_TYPE, 0L, number,
                                  System.currentTimeMillis());
              app.showMissedCallNotification(fullName, number);
            } else {
              // Otherwise the incoming call is announced by broadcast, with the raw caller text
              // and the app flavor.
              Intent intent = new Intent();
              intent.setAction("no.dorvinix.NEW_INCOMING_SIP_CALL");
              intent.putExtra("number", arg);
              intent.putExtra("app", TeliodroidApp.getAppFlavor());
              sendBroadcast(intent);
            }
          }
          break;

        case SIP_MESSAGE:
          // A SIP message only signals that new content exists; the conversations themselves are
          // fetched from the blob server.
          BlobSyncResult bsResult = BlobClient.fetchBlobs(context);
          if (bsResult != null) {

            List<Conversation> added = bsResult.getAddedMessages();
            List<Conversation> received = bsResult.getReceivedMessages();
            String lastNumber = null;
            boolean hasAdded = false;
            ConversationStore store = TeliodroidApp.getConversationStore();
            if (added != null) {
              for (Conversation cnv: added) {
                // After the loop lastNumber holds the number of the last added conversation, and
                // only that one is named in the notification. For example, added [A, B] notifies
                // for B.
                lastNumber = cnv.getNumber();
                store.insertConversation(cnv);
                hasAdded = true;
              }
            }

            if (received != null) {
              for (Conversation cnv: received) {
                store.markReceived(cnv);
              }
            }

            if (hasAdded) {
              Contact contact = ContactResolver.findContactByNumber(lastNumber);
              String formattedNumber = (contact != null) ? contact.getDisplayName() : lastNumber;
              app.showNewMessageNotification(formattedNumber);
            }
            // The view refresh is sent whenever the fetch returns a result, even if nothing was
            // added or marked received.
            context.sendBroadcast(new Intent("no.dorvinix.REFRESH_VIEW"));
          }
          break;

        default:
          break;
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Unable to handle event: " + type);
      e.printStackTrace();
    }
  }

  @Override
  public IBinder onBind(Intent arg0) {
    // Returning null means clients cannot bind; the service is used only by being started.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    Baresip2JNILib baresip = app.getBaresip();
    if (baresip != null) {
      baresip.stop();
    }

    // Clearing the app's status, service and baresip references lets other code see that no
    // service is running.
    app.setProvisionStatus(null);
    app.setService(null);
    app.setBaresip(null);
    Toast.makeText(this, TeliodroidApp.getBrandName() + " Stopped", Toast.LENGTH_SHORT)
             .show();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // All setup runs on every start command, so a repeated start re-creates the ring-back player
    // and provisions again.
    context = this.getApplicationContext();
    app = (TeliodroidApp) this.getApplication();
    preferences = app.getPreferences();
    app.setService(this);
    
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    tonePlayer = new RingbackPlayer(app, context, RawResources.ringbackTone);
    // Volume is set up with the voice stream's maximum index, which Volume.ratio later maps gain
    // onto.
    Volume.create(preferences, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
    
    TelephonyManager teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // The current call state is recorded before listening so it is valid before the first
    // callback.
    app.setGsmCallState(teleManager.getCallState());
    teleManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    // A null params argument means provisioning starts with an empty request map.
    provisionAndStart(null);
    return super.onStartCommand(intent, flags, startId);
  }

  public void provisionAndStart(HashMap params) {
    // Provisioning runs on a new thread each time, so the caller returns without waiting.
    new Thread(new AccountChangeTask(this, params)).start();
  }

  /**
   * Read and reset by onBaresipEvent and registerFailed.
   */
  private int registerAttempts = 0;
  
  /**
   * Reports REGISTER_FAIL, marks the app unregistered and resets the count, so a later
   * registration round starts fresh.
   */
  public void registerFailed() {

    app.setProvisionStatus(CallState.REGISTER_FAIL);
    stateIntent.putExtra(STATE, CallState.REGISTER_FAIL.toString());
    this.sendBroadcast(stateIntent);
    app.setRegistered(false);
    registerAttempts = 0;
  }
  
  public void setSpeaker(boolean turnToSpeaker) {
    setSpeaker(turnToSpeaker, false);
  }

  public void setSpeaker(boolean turnToSpeaker, boolean forceConfig) {

    // speakerGain changes even when the route is already right, so the next volume change uses it.
    this.speakerGain = (turnToSpeaker) ? 0.75f : 1.0f;

    boolean sameConfig = isSpeaker() == turnToSpeaker;
    // forceConfig reapplies the route even when it already matches, as startAudio needs after
    // native audio restarts.
    if (!sameConfig || forceConfig) {
      
      int mode = audioModeForVersion();
      // Outside Android 1.6, native audio is stopped and the mode set to MODE_IN_CALL around the
      // switch, then restored by audioUnlock. On 1.6 the mode is already MODE_IN_CALL.
      boolean stopped = (mode != AudioManager.MODE_IN_CALL) ? audioLock()
                            : false;
      // Before LibraryStarter has filled in the audio thread and baresip, nothing is applied and
      // only speakerGain changes.
      if (audioThread != null && app.getBaresip() != null
              && audioManager != null) {
        audioThread.setVolume(this.gain * this.speakerGain);
        app.getBaresip().audioUpdate(turnToSpeaker);
        audioManager.setSpeakerphoneOn(turnToSpeaker);
      }
      if (mode != AudioManager.MODE_IN_CALL) {
        audioUnlock(stopped);
      }
    }
  }

  /**
   * The tone stops first so it does not play over call audio. Native audio starts before the mode,
   * volume, solo and speaker route are applied to it.
   */
  public void startAudio() {
    
    if (tonePlayer != null) {
      tonePlayer.stop();
    }
    AndroidAudio.start(this.audioThread, this.audioSource);
    setAudioMode(audioModeForVersion());
    audioAdjustVolume(0);
    streamSolo(true);
    // Reapplies the current speaker state with force, so the native side and the volume match the
    // route already in use.
    setSpeaker(isSpeaker(), true);
  }

  /**
   * The audio mode is left unchanged here; CALL_CLOSED sets MODE_NORMAL right after calling this.
   */
  public void stopAudio() {

    if (tonePlayer != null) {
      tonePlayer.stop();
    }

    AndroidAudio.stop();

    streamSolo(false);
  }

  public void streamSolo(boolean state) {
    // Solo on the voice call stream silences other streams until it is turned off again.
    audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, state);
  }

}
