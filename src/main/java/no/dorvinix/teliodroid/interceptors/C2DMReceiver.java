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
        TeliodroidApp localTeliodroidApp = TeliodroidApp.getInstance();
        PreferenceStore localPreferenceStore = localTeliodroidApp.getPreferences();
        if (localPreferenceStore.getC2dmToken() != null) {
            String str1 = "registerC2DMessaging() - Already registered: " + localPreferenceStore.getC2dmToken();
        } else {
            Intent localIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            localIntent.putExtra("app", PendingIntent.getBroadcast(localTeliodroidApp, 0, new Intent(), 0));
            localIntent.putExtra("sender", "push-sender@mail.example");
            localTeliodroidApp.startService(localIntent);
        }
    }

    private static void handleMessage(Context paramContext, Intent paramIntent) {
        Bundle localBundle1 = paramIntent.getExtras();
        String str1 = localBundle1.getString("sender");
        String str2 = paramIntent.getStringExtra("desc");
        String str3 = paramIntent.getStringExtra("type");
        TeliodroidApp localTeliodroidApp = TeliodroidApp.getInstance();
        Bundle params = paramIntent.getExtras();
        for (String key : params.keySet()) {
            String str4 = key + ": " + params.getString(key);
        }
        if ("call".equalsIgnoreCase(str3)) {

            Intent localIntent2 = new Intent(paramContext, Tabs.class);
            localIntent2.setFlags(268435456);
            paramContext.startActivity(localIntent2);

        } else {

            if (!localTeliodroidApp.canUseNetwork()) {

                localTeliodroidApp.showCheckMessagesNotification();
                return;

            } else {

                BlobSyncResult result = BlobClient.fetchBlobs(paramContext);

                if (result != null) {
                    List<Conversation> msgs = result.getAddedMessages();

                    new StringBuilder().append("Got blobs: ").append(msgs != null ? Integer
                            .valueOf(msgs.size()) : " 00000").toString();

                    ConversationStore store = TeliodroidApp.getConversationStore();

                    Iterator<Conversation> i = msgs.iterator();

                    while (i.hasNext()) {
                        Conversation msg = (Conversation) i.next();
                        store.insertConversation(msg);
                    }

                    Contact contact = ContactResolver.findContactByNumber(str1);
                    String string = contact != null ? contact.getDisplayName() : str1;

                    localTeliodroidApp.showNewMessageNotification(string);

                    Intent localIntent = new Intent("no.dorvinix.REFRESH_VIEW");
                    paramContext.sendBroadcast(localIntent);

                    List<Conversation> messages = result.getReceivedMessages();
                    if (messages != null) {
                        Iterator<Conversation> i1 = messages.iterator();
                        while (i1.hasNext()) {
                            Conversation delivered = (Conversation) i1.next();
                            store.markReceived(delivered);
                        }
                    }
                }
            }
        }

        if (localTeliodroidApp.getService() == null) {
            TeliodroidApp.startBackgroundService(paramContext);
        }
    }

    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            TeliodroidApp localTeliodroidApp = TeliodroidApp.getInstance();
            PreferenceStore localPreferenceStore = localTeliodroidApp.getPreferences();

            String str1 = paramIntent.getStringExtra("registration_id");
            String str2 = paramIntent.getStringExtra("error");
            String str3 = paramIntent.getStringExtra("unregistered");

            if (str2 != null) {
                String str4 = "Error: " + paramIntent.getStringExtra("error");
            } else if (str3 == null) {
                if (str1 != null)
                {
                    String str5 = "Registered... ID: " + str1;
                    try
                    {
                        ServerClient.registerPushId(TeliodroidApp.getInstance(), str1);
                        localPreferenceStore.setC2dmToken(str1);
                    }
                    catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
                        localNoSuchAlgorithmException.printStackTrace();
                    }
                    catch (CertificateException localCertificateException)
                    {
                        localCertificateException.printStackTrace();
                    }
                    catch (KeyStoreException localKeyStoreException)
                    {
                        localKeyStoreException.printStackTrace();
                    }
                    catch (IOException localIOException)
                    {
                        localIOException.printStackTrace();
                    }
                }
            }
        }

        if (paramIntent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(paramContext, paramIntent);
            return;

        }

    }
}
