/*
 * Handles push registration and push messages through the C2DM intents. registerDevice starts a
 * registration request unless a token is stored. The resulting REGISTRATION broadcast sends the
 * new ID to the server and stores it as the token. RECEIVE broadcasts are passed to handleMessage.
 * A message either opens the tabs screen for a call, or fetches new messages, stores them and
 * notifies the user. Afterwards the background service is started if it is not running.
 */
package no.dorvinix.teliodroid.interceptors;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

import no.dorvinix.teliodroid.activities.Tabs;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.blob.BlobSyncResult;
import no.dorvinix.teliodroid.http.ServerClient;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactResolver;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.ConversationStore;
import no.dorvinix.teliodroid.util.PreferenceStore;

public class C2DMReceiver extends BroadcastReceiver {

    private static final String tag = C2DMReceiver.class.getName();

    public static void registerDevice() {
        TeliodroidApp app = TeliodroidApp.getInstance();
        PreferenceStore preferences = app.getPreferences();
        // A stored token means nothing more is requested; a new request goes out only while no
        // token is saved.
        if (preferences.getC2dmToken() != null) {
            String message = "registerC2DMessaging() - Already registered: " + preferences.getC2dmToken();
        } else {
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            // The "app" extra carries a PendingIntent identifying this application to the
            // registration service.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", "push-sender@mail.example");
            app.startService(registrationIntent);
        }
    }

    private static void handleMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String sender = extras.getString("sender");
        String description = intent.getStringExtra("desc");
        String type = intent.getStringExtra("type");
        TeliodroidApp app = TeliodroidApp.getInstance();
        Bundle params = intent.getExtras();
        for (String key : params.keySet()) {
            String message = key + ": " + params.getString(key);
        }
        // A "call" type, in any letter case, only brings up the tabs activity; no messages are
        // fetched on this path.
        if ("call".equalsIgnoreCase(type)) {

            Intent tabsIntent = new Intent(context, Tabs.class);
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            tabsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tabsIntent);

        } else {

            // Without network use, the user is told to check messages and the method returns
            // early, so the service check at the end is skipped.
            if (!app.canUseNetwork()) {

                app.showCheckMessagesNotification();
                return;

            } else {

                BlobSyncResult result = BlobClient.fetchBlobs(context);

                // A null result skips storing, notification and the refresh broadcast alike.
                if (result != null) {
                    List<Conversation> msgs = result.getAddedMessages();

                    new StringBuilder().append("Got blobs: ").append(msgs != null ? Integer
                            .valueOf(msgs.size()) : " 00000").toString();

                    ConversationStore store = TeliodroidApp.getConversationStore();

                    // Every added conversation is inserted before the notification and refresh
                    // broadcast, so views that refresh on the broadcast see them.
                    Iterator<Conversation> i = msgs.iterator();

                    while (i.hasNext()) {
                        Conversation msg = i.next();
                        store.insertConversation(msg);
                    }

                    Contact contact = ContactResolver.findContactByNumber(sender);
                    // Falls back to the raw sender value when no contact matches.
                    String name = contact != null ? contact.getDisplayName() : sender;

                    app.showNewMessageNotification(name);

                    Intent refreshIntent = new Intent("no.dorvinix.REFRESH_VIEW");
                    context.sendBroadcast(refreshIntent);

                    // Conversations listed as received in the result are marked so in the store; a
                    // null list is skipped.
                    List<Conversation> messages = result.getReceivedMessages();
                    if (messages != null) {
                        Iterator<Conversation> i1 = messages.iterator();
                        while (i1.hasNext()) {
                            Conversation delivered = i1.next();
                            store.markReceived(delivered);
                        }
                    }
                }
            }
        }

        // Reached after both the call path and a finished sync; it starts the service only if none
        // is running.
        if (app.getService() == null) {
            TeliodroidApp.startBackgroundService(context);
        }
    }

    public void onReceive(Context context, Intent intent) {
        // getAction is compared directly, so an intent with no action throws NullPointerException.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            TeliodroidApp app = TeliodroidApp.getInstance();
            PreferenceStore preferences = app.getPreferences();

            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");

            // An error or an unregistered extra leaves the stored token unchanged.
            if (error != null) {
                String message = "Error: " + intent.getStringExtra("error");
            } else if (unregistered == null) {
                if (registrationId != null)
                {
                    String message = "Registered... ID: " + registrationId;
                    try
                    {
                        // The token is saved only after the server call returns; any of the caught
                        // exceptions leaves it unset, so the next registerDevice requests
                        // registration again.
                        ServerClient.registerPushId(TeliodroidApp.getInstance(), registrationId);
                        preferences.setC2dmToken(registrationId);
                    }
                    catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    catch (CertificateException e)
                    {
                        e.printStackTrace();
                    }
                    catch (KeyStoreException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Checked separately from REGISTRATION, so only RECEIVE broadcasts reach handleMessage.
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
            return;

        }

    }
}
