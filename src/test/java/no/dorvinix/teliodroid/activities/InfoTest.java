package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import com.facebook.android.Facebook;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.activities.facebook.SessionStore;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The info tab: Facebook through the sign-in stand-in (it reaches no Facebook, so the Graph's
 * replies are handed to the app's listeners here), the account link, the friends import, the wall
 * post, and the SMS and e-mail invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends StandIns {

    @Before
    public void setUp() throws Exception {
    }

    /** A Facebook sign-in kept from an earlier run, as the login button saves it. */
    private void savedFacebookSession(long expires) {
        app.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token-1").putLong("expires_in", expires).commit();
    }

    /** Another user's app links its Facebook id to its number (signup page, then POST xids). */
    private void friendLinked(String number, String facebookId) throws Exception {
        String deviceKey = Harness.browse("https://signup.example/goji/signup?number=" + number)
                .replaceFirst("(?s).*deviceKey=([0-9a-f]+).*", "$1");
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://initial.provisioning.example/users/" + number + "/xids").openConnection();
        c.setSSLSocketFactory(StandInServer.clientContext().getSocketFactory());
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((number + ":" + deviceKey).getBytes()));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"serviceName\":\"SERVICE_FACEBOOK\",\"externalId\":\"" + facebookId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, c.getResponseCode());
    }

    @Test
    public void facebookAccountLinkFriendsWallPostAndInvitations() throws Exception {
        savedFacebookSession(0);
        Harness.startApp(server);
        InfoActivity info = Harness.tab("infotab");
        View login = info.findViewById(Ids.facebookLoginButton);
        TextView status = (TextView) info.findViewById(Ids.facebookStatusText);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, info.actionButton.getVisibility());
        assertEquals("You are logged in to Facebook.", status.getText().toString());

        // The Graph's answer to "me" links the account on the server.
        new FacebookResponseHandler(info).onComplete("{\"id\":\"100001\",\"name\":\"Kari Nordmann\"}");
        assertEquals("100001", app.getSharedPreferences("Preferences", 0).getString("facebookUserId", null));

        // Friends import: of the two friends, the one with a linked account is found, with her number.
        friendLinked("4790000012", "100002");
        new InfoFacebookFriendsCallback(info).onComplete(
                "{\"data\":[{\"name\":\"Ola Nordmann\",\"id\":\"100002\"},{\"name\":\"Per Hansen\",\"id\":\"100003\"}]}");
        List<Contact> friends = app.getFacebookFriends();
        assertEquals(1, friends.size());
        assertEquals("Ola Nordmann", friends.get(0).getDisplayName());
        assertEquals("4790000012", ((ContactNumber) friends.get(0).getNumbers().get(0)).getNumber());

        // Share: the stand-in has no feed dialog; the Graph's answer to the post gives the toast.
        info.actionButton.performClick();
        new WallPostResponseHandler(info).onComplete("{\"message\":\"I am using this app\"}");
        assertEquals("Your Wall Post: I am using this app", ShadowToast.getTextOfLatestToast());

        // Logout (the login button toggles; the tab hides it while logged in): link and saved session are gone.
        login.performClick();
        Harness.waitFor("logout", () -> info.actionButton.getVisibility() == View.GONE);
        assertEquals("Logged out of Facebook", ShadowToast.getTextOfLatestToast());
        assertNull(app.getSharedPreferences("Preferences", 0).getString("facebookUserId", null));
        assertNull(app.getFacebookFriends());
        assertFalse(SessionStore.restoreSession(new Facebook("100000000000001"), app));

        // Back on the tab, it offers the login; the sign-in stand-in reports that Facebook can't be reached.
        Harness.tab("dialer");
        Harness.tab("infotab");
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Log in to Facebook to find your friends.", status.getText().toString());
        login.performClick();
        assertEquals("Facebook login failed: Facebook sign-in is not available", ShadowToast.getTextOfLatestToast());

        // Invitations by SMS and by e-mail.
        info.findViewById(Ids.smsButton).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Try this app for free calls and messages with your friends.", sms.getStringExtra("sms_body"));
        info.findViewById(Ids.emailButton).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Dialbox", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try this app"));
    }

    /** The tab's Facebook state with the session that the service restored from what was saved. */
    private String shown(Long savedExpiry) {
        Facebook session = new Facebook("100000000000001");
        if (savedExpiry != null) {
            savedFacebookSession(savedExpiry);
            SessionStore.restoreSession(session, app);
        }
        app.setFacebookSession(session);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        return ((TextView) info.findViewById(Ids.facebookStatusText)).getText().toString();
    }

    @Test
    public void sessionIsValidWhileItHoldsAnUnexpiredToken() {
        String loggedOut = "Log in to Facebook to find your friends.", loggedIn = "You are logged in to Facebook.";
        assertEquals(loggedOut, shown(null));
        assertEquals(loggedOut, shown(System.currentTimeMillis() - 1000));
        assertEquals(loggedIn, shown(System.currentTimeMillis() + 3600000));
        assertEquals("0: no expiry", loggedIn, shown(0L));
    }
}
