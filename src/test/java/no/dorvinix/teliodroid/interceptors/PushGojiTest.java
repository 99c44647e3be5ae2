/*
 * Plays the C2DM service against a running GOJI app. push sends a broadcast and then drains the
 * main looper, so the receiver's work is done before its effects are read. One test follows the
 * registration request out and the token back to the server and the preferences. The other posts a
 * message as a second signed-up user, then pushes RECEIVE intents and checks the stored
 * conversation, the notification, the no-network prompt and a call opening Tabs.
 */
package no.dorvinix.teliodroid.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.activities.Tabs;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Conversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C2DM push (GOJI): the test plays Google's push service by sending its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushGojiTest extends StandIns {

    @Before
    public void setUp() throws Exception {
        Harness.startApp(server);
    }

    private void push(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextServiceStart(String action) {
        // Takes recorded service starts in order and drops them until one has the action. It
        // returns null once the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void provisioningAsksForRegistrationAndTheTokenReachesTheServer() throws Exception {
        // The registration request comes from provisioning, so the test waits until some service
        // start is recorded before it drains them.
        Harness.waitFor("C2DM registration request",
                () -> shadowOf(app).peekNextStartedService() != null);
        assertNotNull(nextServiceStart("com.google.android.c2dm.intent.REGISTER"));
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));
        assertEquals("token-1", server.pushIdOf(app.getPreferences().getOrCreateId(false)));
        assertEquals("token-1", app.getPreferences().getC2dmToken());
    }

    @Test
    public void receiveFetchesMessagesOrOpensTabsForACall() throws Exception {
        // Another user sends a message to this one.
        String page = Harness.browse("https://signup.example/goji/signup?number=4790000009&name=Ola");
        // The signup page carries the new user's device key as hex, and that key serves as the
        // password for the post below.
        Matcher key = Pattern.compile("deviceKey=([0-9a-f]+)").matcher(page);
        assertTrue(page, key.find());
        HttpsURLConnection post = (HttpsURLConnection) new URL("https://devices.config.example/blobs?recipient="
                + Harness.NUMBER + "&description=Hei").openConnection();
        post.setSSLSocketFactory(StandInServer.clientContext().getSocketFactory());
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "text/plain");
        // Basic auth is the sender's number and device key joined by a colon, then Base64-encoded.
        // For example, key k gives 4790000009:k before encoding.
        post.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(("4790000009:" + key.group(1)).getBytes("UTF-8")));
        post.setDoOutput(true);
        post.getOutputStream().write("Hei".getBytes("UTF-8"));
        assertEquals(HttpURLConnection.HTTP_CREATED, post.getResponseCode());

        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "4790000009").putExtra("type", "blob"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message notification has id 2, and the same id is read again below, so a later push
        // replaces it.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Hei", ((Conversation) TeliodroidApp.getConversationStore().getByPeer("4790000009").get(0)).getDescription());
        assertEquals("New message from 4790000009", n.tickerText.toString());
        assertEquals("1 new message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Without a usable network the user is asked to open the app instead.
        Harness.network(false, true);
        app.getPreferences().setUse3g(false);
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "4790000009").putExtra("type", "blob"));
        assertEquals("Please start Marigold to check for new messages",
                shadowOf(nm).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "4790000009").putExtra("type", "call"));
        // A push of type call starts Tabs instead of fetching anything.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Tabs.class.getName(), open.getComponent().getClassName());
    }
}
