package no.dorvinix.teliodroid.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TabHost;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.facebook.android.Facebook;
import no.dorvinix.jni.Baresip2JNILib;
import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.activities.CallActivity;
import no.dorvinix.teliodroid.activities.Tabs;
import no.dorvinix.teliodroid.interceptors.PendingCall;
import no.dorvinix.teliodroid.services.TeliodroidService;
import no.dorvinix.teliodroid.util.ConversationStore;
import no.dorvinix.teliodroid.util.NetworkUtil;
import no.dorvinix.teliodroid.util.PreferenceStore;
import no.dorvinix.teliodroid.video.PreviewView;

/**
 * Application object holding the shared state of the app.
 */
public class TeliodroidApp extends Application {

    private static final String TAG = TeliodroidApp.class.getName();

    /**
     * Maps the flavor to a brand name, and any flavor other than Goji or SkyCall gets the default.
     * This relies on getAppFlavor, so instance must already be set.
     */
    public static String getBrandName() {
        if (getAppFlavor().equals("GOJI_APP"))
            return "Marigold";
        if (getAppFlavor().equals("SKYCALL_APP"))
            return "Bluewave";
        return "Dialbox";
    }

    /**
     * Only the Goji flavor returns true; unknown flavors count as not Goji.
     */
    public static boolean isGojiApp() {
        switch (getAppFlavor()) {
            case "STANDALONE_APP":
                return false;
            case "GOJI_APP":
                return true;
            case "SKYCALL_APP":
                return false;
            default:
                return false;
        }
    }

    /**
     * The intent carries an action chosen by flavor and this app's package, so only this app's
     * service that declares that action is started.
     */
    public static void startBackgroundService(Context context) {
        Intent serviceIntent = new Intent().setPackage(context.getPackageName());
        if ("GOJI_APP".equals(getAppFlavor()))
            serviceIntent.setAction("no.dorvinix.startatboot.GojiService");
        else if ("SKYCALL_APP".equals(getAppFlavor()))
            serviceIntent.setAction("no.dorvinix.startatboot.SkyCallService");
        else
            serviceIntent.setAction("no.dorvinix.startatboot.TeliodroidService");
        context.startService(serviceIntent);
    }

    /**
     * Stands in for Notification.setLatestEventInfo, which is gone from the API: sets the content
     * intent and puts the title and text in the extras.
     */
    public static void setLatestEventInfo(Notification n, Context c, CharSequence title, CharSequence text, PendingIntent intent) {
        n.contentIntent = intent;
        n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
    }

    /**
     * Messages are sent, stored and shown only in the Goji flavor.
     */
    public static boolean isMessagingEnabled() {
        return isGojiApp();
    }

    /**
     * The recent list starts from the stored history only where messages are stored, that is Goji.
     */
    public static boolean useStoredHistory() {
        return isMessagingEnabled();
    }

    /**
     * The remote history holds messages, so it is fetched only where messaging is enabled.
     */
    public static boolean shouldRefresh() {
        return isMessagingEnabled();
    }

    /**
     * Notification ids in this class are 1 for missed calls, 2 for messages and 3 for sync. Keep
     * them distinct, or one notification replaces another.
     */
    private static int NOTIFY_SYNC = 3;

    /**
     * Called to display the sync notification
     *
     * @param context     a context
     * @param shouldRun   true if should be showing, false if not
     * @param description description to shown
     */
    public static void updateSyncNotification(Context context, boolean shouldRun, String description) {
        // Uses the static manager set in onCreate, so this fails before onCreate has run.
        if (!shouldRun) {
            notificationManager.cancel(NOTIFY_SYNC);
        } else {
            // An empty intent gives the notification a content action that opens nothing in
            // particular.
            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification(android.R.drawable.stat_notify_sync, null, System.currentTimeMillis());
            setLatestEventInfo(notification, context, getBrandName(), description, pi);
            // Ongoing plus no-clear means the user cannot dismiss it; only a call with shouldRun
            // false removes it.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(NOTIFY_SYNC,
                    notification);
        }
    }

    private static ConversationStore conversationStore;

    private boolean inCall;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean onHold;
    private String userServerUrl;
    private String sipDomain;
    private String numberLookupUrl;
    private String activeNumber;
    private Rect previewRect = new Rect(5, -5, 10, 10);

    private String blobServerUrl;
    private String contactServerUrl;
    private String lastNumber;
    private String defaultCountry = null;
    private List facebookFriends;
    private String onlineServerUrl;
    private int missedCalls = 0;
    private static NotificationManager notificationManager;
    private boolean inForeground = false;
    private boolean dialing = false;

    private Facebook facebookSession;

    /**
     * Version name of the application
     */
    private String appVersion;

    private String deviceModel;

    private CallState provisionStatus;

    private ProvisionState provisionState = ProvisionState.INIT;

    /**
     * Final and concurrent, so every caller shares one queue and threads can add or poll without
     * extra locking.
     */
    private final ConcurrentLinkedQueue eventQueue = new ConcurrentLinkedQueue();

    private List knownContacts;

    // Gain set through setGain
    private int gain = 0;

    // Whether the number is verified (provisioning's is_authenticated)
    private boolean verified = true;

    private TeliodroidService service;

    private Runnable libraryThread;

    private PreferenceStore preferences;

    private Baresip2JNILib baresip;

    private PreviewView previewView;

    private WifiManager.WifiLock wifiLock = null;

    private PendingCall pendingCall;

    // Used in tab based applications
    private TabHost tabHost;
    private int gsmCallState;
    /**
     * Set in the constructor; static helpers such as getAppFlavor and getBrandName read it.
     */
    private static TeliodroidApp instance;

    private boolean registered;

    // Resumes or suspends baresip depending on the available network
    public final void updateBaresipState() {
        // Failed provisioning is retried on every state update, before the network is checked.
        if (CallState.PROVISION_FAIL.equals(provisionStatus)
                || CallState.PROVISION_FAIL_RETRY.equals(provisionStatus)) {
            service.provisionAndStart(null);
        }
        // Nothing more happens until baresip is set; setBaresip calls this method again.
        if (baresip != null) {
            boolean shouldResume = false;
            // Wi-Fi always allows resuming and holds the Wi-Fi lock. The lock is released whenever
            // Wi-Fi is down, and mobile data allows resuming only with the 3G preference on.
            // wifiLock comes from onCreate, so this must not run before it.
            if (NetworkUtil.isWifiConnected()) {
                shouldResume = true;
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            } else {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
                if (NetworkUtil.isMobileConnected() && preferences.isUse3g()) {
                    shouldResume = true;
                }
            }
            if (shouldResume) {
                baresip.resume();
            } else {
                // When no usable network is found, baresip is suspended and the service is told
                // that registration failed.
                baresip.suspend();
                service.registerFailed();
            }
        }
    }

    /**
     * @param inCall whether a call screen holds a call
     */
    public final void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    /**
     * @return whether a call screen holds a call
     */
    public final boolean isInCall() {
        return inCall;
    }

    /**
     * @param audioMuted whether the call's audio is muted
     */
    public final void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    /**
     * @return whether the call's audio is muted
     */
    public final boolean isAudioMuted() {
        return audioMuted;
    }

    /**
     * @param videoMuted whether the call's video is muted
     */
    public final void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }

    /**
     * @return whether the call's video is muted
     */
    public final boolean isVideoMuted() {
        return videoMuted;
    }

    public final String getUserAgent() {
        // Spaces in maker and model become underscores so spaces stay field separators, and the
        // release is URL-encoded. For example, version 2.1, maker "Maker X" and model "Model 7" on
        // 4.0 give "Dialbox-Android/2.1 Maker_X/Model_7 Android/4.0". A null version is appended
        // as "null".
        StringBuffer userAgent = new StringBuffer();
        if (getAppFlavor().equals("SKYCALL_APP"))
            userAgent.append("Bluewave/");
        else
            userAgent.append("Dialbox-Android/");
        return userAgent.append(appVersion).append(" ")
                .append(Build.MANUFACTURER.replace(" ", "_")).append("/")
                .append(Build.MODEL.replace(" ", "_")).append(" Android/")
                .append(URLEncoder.encode(Build.VERSION.RELEASE)).toString();
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final Facebook getFacebookSession() {
        return facebookSession;
    }

    /**
     * Get the country of the SIM card, or the default country if unknown
     *
     * @return derived country
     */
    public final String getSimCountry() {
        TelephonyManager phoneMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String res = phoneMgr.getSimCountryIso();
        // An empty or null SIM country falls back to defaultCountry, which is itself null until
        // setDefaultCountry is called.
        if ((res == null) || (res.length() == 0)) {
            res = defaultCountry;
        }
        return res;
    }

    /**
     * get network country
     *
     * @return gets the network country
     */
    public final String getNetworkCountry() {
        try {
            TelephonyManager phoneMgr = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String res = phoneMgr.getNetworkCountryIso();
            // Empty or null falls back to defaultCountry, and so does any exception from the
            // telephony service.
            if ((res == null) || (res.length() == 0)) {
                res = defaultCountry;
            }
            return res;
        } catch (Exception e) {
            return defaultCountry;
        }
    }

    /**
     * @return the contact server's URL (contact_server_url)
     */
    public final String getContactServerUrl() {
        return contactServerUrl;
    }

    public final String getSipDomain() {
        return sipDomain;
    }

    /**
     * @return the user server's URL (user_server_url)
     */
    public final String getUserServerUrl() {
        return userServerUrl;
    }

    /**
     * @return the message (blob) server's URL (gem_server_url)
     */
    public final String getBlobServerUrl() {
        return blobServerUrl;
    }

    /**
     * @param number set the active number
     */
    public final void setActiveNumber(String number) {
        this.activeNumber = number;
    }

    /**
     * @return the active number
     */
    public final String getActiveNumber() {
        return activeNumber;
    }

    /**
     * @param name      caller display name
     * @param type      missed, incoming or outgoing
     * @param duration  duration of call
     * @param number    number we are calling or from
     * @param timestamp timestamp of call
     */
    public final void addCallLogEntry(String name, int type, long duration,
                                      String number, long timestamp) {
        String userNumber = number;
        // A null or empty number is stored as "hidden" so the call log entry still has a number.
        if (userNumber == null || userNumber.length() == 0) {
            userNumber = "hidden";
        }
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, userNumber);
        values.put(CallLog.Calls.DATE, Long.valueOf(timestamp));
        values.put(CallLog.Calls.TYPE, Integer.valueOf(type));
        values.put(CallLog.Calls.DURATION, Long.valueOf(duration));
        values.put(CallLog.Calls.CACHED_NAME, name);
        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Called to show the missed call notification
     *
     * @param from    name of number causing notification
     * @param number  number shown when no name is given
     */
    public final void showMissedCallNotification(String from,
                                                 String number) {
        NotificationManager mng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String displayCaller = from;
        // Only null falls back to the second argument; an empty name is shown as is.
        if (displayCaller == null) {
            displayCaller = number;
        }
        String brand = getBrandName();
        CharSequence text = "Missed call from " + displayCaller;
        Intent intent = new Intent(instance, CallActivity.class);
        intent.putExtra("tab", "call_log");
        // A unique action per call keeps the PendingIntent from matching an earlier one, which
        // with flags 0 would be reused with its old extras.
        intent.setAction("hacke-di-hack" + System.currentTimeMillis());
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new Notification(Drawables.ic_missed_call, text,
                System.currentTimeMillis());
        // The count grows with each missed call until clearMissedCalls resets it; after three
        // calls the text reads "3 Missed calls".
        missedCalls++;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        String countedCall = "call";
        if (missedCalls > 1) {
            countedCall = "calls";
        }
        setLatestEventInfo(notification, this, brand, missedCalls + " "
                + "Missed " + countedCall, pending);
        // Reusing id 1 replaces the previous missed-call notification, so only one is ever shown.
        mng.notify(1, notification);
    }

    /**
     * clear missed call notification
     */
    public final void clearMissedCalls() {
        // The counter is reset along with cancelling id 1, so the next missed call counts from one
        // again.
        missedCalls = 0;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    /**
     * clear message notifications
     */
    public final void clearMessageNotification() {
        NotificationManager messageNot = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        messageNot.cancel(2);
    }

    /**
     * @return true if the activity is in the foreground.
     */
    public final boolean isInForeground() {
        return inForeground;
    }

    /**
     * @return the Facebook friends who are on the service
     */
    public final List getFacebookFriends() {
        return facebookFriends;
    }

    /**
     * Called to show a 'check messages' notification
     */
    public final void showCheckMessagesNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, Tabs.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tab", "recent");
        String brand = getBrandName();
        // CANCEL_CURRENT discards any earlier PendingIntent so the new extras take effect.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification(Drawables.ic_message, "Notification from Marigold",
                System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        setLatestEventInfo(notification, this, brand,
                "Please start Marigold to check for new messages", contentIntent);
        notification.defaults = Notification.DEFAULT_ALL;
        // Shares id 2 with the new-message notification, so each replaces the other, and
        // clearMessageNotification removes either one.
        manager.notify(2, notification);
    }

    /**
     * Called to show the new message notification
     *
     * @param from name of number who sent the message
     */
    public final void showNewMessageNotification(String from) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String brand = getBrandName();
        CharSequence text = "New message from "
                + from;
        Intent intent = new Intent(this, Tabs.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tab", "recent");

        // Adds up unread counts over all peers, so {a=2, b=1} gives 3 and the text "3 new
        // messages". Every value must be a non-null Integer.
        Map unviewed = conversationStore.getUnviewedCounts();
        int count = 0;
        if (unviewed != null && unviewed.size() > 0) {
            Iterator iter = unviewed.keySet().iterator();
            while (iter.hasNext()) {
                String peer = (String) iter.next();
                Integer u = (Integer) unviewed.get(peer);
                count += u.intValue();
            }
        }

        // With no unread messages nothing is posted and any existing message notification stays.
        if (count != 0) {
            // The unread total is also used as the request code.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    count, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = new Notification(Drawables.ic_message, text,
                    System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            String plural = "message";
            if (count > 1) {
                plural = "messages";
            }
            setLatestEventInfo(notification, this, brand, count + " new "
                    + plural, contentIntent);
            notification.defaults = Notification.DEFAULT_ALL;
            manager.notify(2, notification);
        }
    }

    /**
     * @return the phone's contacts that are known on the service
     */
    public final List getKnownContacts() {
        return knownContacts;
    }

    /**
     * @return true if the SIP account is registered, otherwise false
     */
    public final boolean isRegistered() {
        return registered;
    }

    /**
     * @return true if a Wi-Fi connection is established, otherwise false.
     */
    public static boolean isWifiConnected() {
        return NetworkUtil.isWifiConnected();
    }

    /**
     * @return true if the number is verified, otherwise false.
     */
    public final boolean isVerified() {
        return verified;
    }

    /**
     * @return current gain
     */
    public final int getGain() {
        return gain;
    }

    /**
     * @param registered whether the SIP account is registered
     */
    public final void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * @param inForeground true if foreground
     */
    public final void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    /**
     * @return the GSM call state (a TelephonyManager.CALL_STATE_ value)
     */
    public final int getGsmCallState() {
        return gsmCallState;
    }

    /**
     * @param gsmCallState the GSM call state to set
     */
    public final void setGsmCallState(int gsmCallState) {
        this.gsmCallState = gsmCallState;
    }

    /**
     * @param verified whether the number is verified
     */
    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * @param dialing true if dialing
     */
    public final void setDialing(boolean dialing) {
        this.dialing = dialing;
    }

    /**
     * @param facebookSession the Facebook session to set
     */
    public final void setFacebookSession(Facebook facebookSession) {
        this.facebookSession = facebookSession;
    }

    /**
     * @param rect rectangle of the preview
     */
    public final void setPreviewRect(Rect rect) {
        this.previewRect = rect;
    }

    /**
     * @return the previewRect
     */
    public final Rect getPreviewRect() {
        return previewRect;
    }

    /**
     * @param onHold whether the call is on hold
     */
    public final void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    /**
     * @return whether the call is on hold
     */
    public final boolean isOnHold() {
        return onHold;
    }

    /**
     * @param sipDomain the SIP domain to set
     */
    public final void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    /**
     * @param numberLookupUrl the number lookup URL (number_lookup_url) to set
     */
    public final void setNumberLookupUrl(String numberLookupUrl) {
        this.numberLookupUrl = numberLookupUrl;
    }

    /**
     * @param contactServerUrl the contact server's URL to set
     */
    public final void setContactServerUrl(String contactServerUrl) {
        this.contactServerUrl = contactServerUrl;
    }

    /**
     * @param userServerUrl the user server's URL to set
     */
    public final void setUserServerUrl(String userServerUrl) {
        this.userServerUrl = userServerUrl;
    }

    /**
     * @param blobServerUrl the message (blob) server's URL to set
     */
    public final void setBlobServerUrl(String blobServerUrl) {
        this.blobServerUrl = blobServerUrl;
    }

    /**
     * @param facebookFriends the Facebook friends on the service to set
     */
    public final void setFacebookFriends(List facebookFriends) {
        this.facebookFriends = facebookFriends;
    }

    /**
     * @param onlineServerUrl the online server's URL to set
     */
    public final void setOnlineServerUrl(String onlineServerUrl) {
        this.onlineServerUrl = onlineServerUrl;
    }

    /**
     * @return the provisionStatus
     */
    public final CallState getProvisionStatus() {
        return provisionStatus;
    }

    /**
     * @param provisionStatus the provisionStatus to set
     */
    public final void setProvisionStatus(CallState provisionStatus) {
        this.provisionStatus = provisionStatus;
    }

    /**
     * @return the eventQueue
     */
    public final ConcurrentLinkedQueue getEventQueue() {
        return eventQueue;
    }

    /**
     * @param gain the gain to set
     */
    public final void setGain(String gain) {
        try {
            // Non-numeric or null input is logged and leaves the previous gain in place.
            this.gain = Integer.valueOf(gain);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Unable to set gain(); " + e.getMessage());
        }
    }

    /**
     * Called to get the current tab
     *
     * @return the tabHost
     */
    public final TabHost getTabHost() {
        return tabHost;
    }

    /**
     * @param tabHost the tabHost to set
     */
    public final void setTabHost(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    /**
     * @return the baresip
     */
    public final Baresip2JNILib getBaresip() {
        return baresip;
    }

    /**
     * @param baresip the baresip to set
     */
    public final void setBaresip(Baresip2JNILib baresip) {
        this.baresip = baresip;
        // Applies the network state at once, so the service must already be set if provisioning
        // has failed or no network is usable.
        updateBaresipState();
    }

    /**
     * @return the service
     */
    public final TeliodroidService getService() {
        return service;
    }

    /**
     * @param service the service to set
     */
    public final void setService(TeliodroidService service) {
        this.service = service;
    }

    /**
     * @return the libraryThread
     */
    public final Runnable getLibraryThread() {
        return libraryThread;
    }

    /**
     * @param libraryThread the libraryThread to set
     */
    public final void setLibraryThread(Runnable libraryThread) {
        this.libraryThread = libraryThread;
    }

    /**
     * @return shared preferences
     */
    public final PreferenceStore getPreferences() {
        return preferences;
    }

    /**
     * @return the last number called
     */
    public final String getLastNumber() {
        return lastNumber;
    }

    /**
     * @return the previewView
     */
    public final PreviewView getPreviewView() {
        return previewView;
    }

    /**
     * @param previewView the previewView to set
     */
    public final void setPreviewView(PreviewView previewView) {
        this.previewView = previewView;
    }

    /**
     * @param knownContacts the contacts known on the service to set
     */
    public final void setKnownContacts(List knownContacts) {
        this.knownContacts = knownContacts;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public final String getProvisioningUrl() {
        String provisioningUrl;
        // Goji uses the stored URL, or builds one from the id and stores it so later calls reuse
        // it. The result stays null if neither exists. SkyCall uses only the stored URL, which may
        // be null, and other flavors use a fixed URL.
        if (getAppFlavor().equals("GOJI_APP")) {
            provisioningUrl = preferences.getProvisioningUrl();
            if (provisioningUrl == null && preferences.getOrCreateId(false) != null) {
                provisioningUrl = "https://devices.config.example/devices/" + preferences.getOrCreateId(false) + "/config";
                preferences.setProvisioningUrl(provisioningUrl);
            }
        } else if (getAppFlavor().equals("SKYCALL_APP")) {
            provisioningUrl = preferences.getProvisioningUrl();
        } else
            provisioningUrl = "https://initial.provisioning.example/iphone/";
        return provisioningUrl;
    }

    public final String getNumberLookupUrl() {
        return numberLookupUrl;
    }

    public static String getAppFlavor() {
        // Flavor follows the package name, and any unknown package is STANDALONE_APP. This throws
        // if called before the app object is constructed.
        String packageName = instance.getPackageName();
        return packageName.equals("no.dorvinix.goji")
                ? "GOJI_APP" : packageName.equals("no.dorvinix.skycall")
                ? "SKYCALL_APP" : "STANDALONE_APP";
    }

    /**
     * @return pending call
     */
    public final PendingCall getPendingCall() {
        return pendingCall;
    }

    /**
     * @param pendingCall to hold
     */
    public final void setPendingCall(PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    /**
     * @return true if we can use the network
     */
    public final boolean canUseNetwork() {
        // Wi-Fi is always usable; any other connection counts only with the 3G preference on.
        if (NetworkUtil.isWifiConnected()) {
            return true;
        }
        if (preferences.isUse3g()) {
            return NetworkUtil.isAnyConnected();
        }
        return false;
    }

    /**
     * Registers the singleton instance
     */
    public TeliodroidApp() {
        // Set at construction, before onCreate, so static helpers work from then on. A later
        // instance replaces the stored one.
        instance = this;
        conversationStore = new ConversationStore(this);
    }

    /**
     * @return singleton instance of this class
     */
    public static TeliodroidApp getInstance() {
        return instance;
    }

    /**
     * @return the store of conversations (messages) and their unread counts
     */
    public static ConversationStore getConversationStore() {
        return conversationStore;
    }

    /**
     * Sets the country used when neither network nor SIM gives one
     *
     * @param defaultCountry country iso
     */
    public final void setDefaultCountry(String defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getProvisioningUrl, canUseNetwork and updateBaresipState read preferences, so they depend
        // on onCreate having run.
        preferences = new PreferenceStore(this);
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to get application version; " + e.getLocalizedMessage());
            // This placeholder ends up in the user agent when the version cannot be read.
            appVersion = "???";
        }
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The single lock is acquired and released by updateBaresipState as Wi-Fi comes and goes.
        wifiLock = wifi.createWifiLock("lock");
        // Stored statically for updateSyncNotification, which has no instance to ask.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        deviceModel = Build.MODEL;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
