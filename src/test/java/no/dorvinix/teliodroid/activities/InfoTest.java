package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertArrayEquals;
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

import b.a.a.g;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.facebook.SessionStore;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.services.TeliodroidService;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The info tab: Facebook through the sign-in stand-in (it reaches no Facebook, so the Graph's
 * replies are handed to the app's listeners here), the account link, the friends import, the wall
 * post, and the SMS and e-mail invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private StandInServer server;
    private TeliodroidApp app;

    @Before
    public void setUp() throws Exception {
        ShadowBaresip2JNILib.reset();
        server = new StandInServer().start();
        app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        Harness.network(true, false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A Facebook sign-in kept from an earlier run, as the login button saves it. */
    private void savedFacebookSession(long expires) {
        app.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token-1").putLong("expires_in", expires).commit();
    }

    /** Signs number up through the browser page and provisions; the provisioning names the Facebook app. */
    private void signedUp(String number) throws Exception {
        Robolectric.buildService(TeliodroidService.class).create().startCommand(0, 1);
        Harness.waitFor("signup page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Harness.browse(shadowOf(app).getNextStartedActivity().getDataString() + "&number=" + number + "&name=Ola+Nordmann");
        app.getService().provisionAndStart(null);
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
    }

    /** Another user's app links its Facebook id to its number (signup page, then POST xids). */
    private void friendLinked(String number, String facebookId) throws Exception {
        String ok = Harness.browse("https://signup.example/goji/signup?number=" + number + "&name=Kari+Nordmann");
        String deviceKey = ok.replaceFirst("(?s).*deviceKey=([0-9a-f]+).*", "$1");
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

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void facebookAccountLinkFriendsWallPostAndInvitations() throws Exception {
        savedFacebookSession(0);
        signedUp("4790000011");
        ActivityController<InfoActivity> tab = Robolectric.buildActivity(InfoActivity.class).setup();
        InfoActivity info = tab.get();
        View login = info.findViewById(Ids.facebookLoginButton);
        TextView status = (TextView) info.findViewById(Ids.facebookStatusText);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, info.actionButton.getVisibility());
        assertEquals("You are logged in to Facebook.", status.getText().toString());

        // The Graph's answer to "me" links the account on the server.
        new FacebookResponseHandler(info).onResponse("{\"id\":\"100001\",\"name\":\"Ola Nordmann\"}");
        assertEquals("100001", app.getSharedPreferences("Preferences", 0).getString("facebookUserId", null));

        // Friends import: of the two friends, the one with a linked account is found, with her number.
        friendLinked("4790000012", "100002");
        new InfoFacebookFriendsCallback(info).onResponse(
                "{\"data\":[{\"name\":\"Kari Nordmann\",\"id\":\"100002\"},{\"name\":\"Per Hansen\",\"id\":\"100003\"}]}");
        List<Contact> friends = app.getRecentList();
        assertEquals(1, friends.size());
        assertEquals("Kari Nordmann", friends.get(0).getDisplayName());
        assertEquals("4790000012", ((ContactNumber) friends.get(0).getNumbers().get(0)).getNumber());

        // Share: the stand-in has no feed dialog; the Graph's answer to the post gives the toast.
        info.actionButton.performClick();
        new WallPostResponseHandler(info).onResponse("{\"message\":\"I am using this app\"}");
        assertEquals("Your Wall Post: I am using this app", ShadowToast.getTextOfLatestToast());

        // Logout (the login button toggles, though the tab hides it while logged in): the link is undone, the saved session gone.
        login.performClick();
        Harness.waitFor("logout", () -> info.actionButton.getVisibility() == View.GONE);
        assertEquals("Logged out of Facebook", ShadowToast.getTextOfLatestToast());
        assertNull(app.getSharedPreferences("Preferences", 0).getString("facebookUserId", null));
        assertNull(app.getRecentList());
        assertFalse(SessionStore.restoreSession(new g("100000000000001"), app));

        // Back on the tab, it offers the login; the sign-in stand-in reports that Facebook can't be reached.
        tab.pause().resume();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Log in to Facebook to find your friends.", status.getText().toString());
        login.performClick();
        assertEquals("Facebook login failed: Facebook sign-in is not available", ShadowToast.getTextOfLatestToast());

        // Invitations by SMS and by e-mail.
        info.findViewById(Ids.smsButton).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Try this app for free calls and messages with your friends.", sms.getStringExtra("sms_body"));
        info.findViewById(Ids.emailButton).performClick();
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Dialbox", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try this app"));
    }

    /** What the tab shows with the session that the service restored (null: no Facebook app provisioned). */
    private String[] shown(g session) {
        app.setBaseProfile(session);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        return new String[] { "" + (info.findViewById(Ids.facebookLoginButton).getVisibility() == View.VISIBLE),
            "" + (info.actionButton.getVisibility() == View.VISIBLE),
            ((TextView) info.findViewById(Ids.facebookStatusText)).getText().toString() };
    }

    private g restored(long expires) {
        savedFacebookSession(expires);
        g session = new g("100000000000001");
        SessionStore.restoreSession(session, app);
        return session;
    }

    @Test
    public void sessionIsValidWhileItHoldsAnUnexpiredToken() {
        String[] loggedOut = { "true", "false", "Log in to Facebook to find your friends." };
        String[] loggedIn = { "false", "true", "You are logged in to Facebook." };
        assertArrayEquals(loggedOut, shown(null));
        assertArrayEquals(loggedOut, shown(new g("100000000000001")));
        assertArrayEquals(loggedOut, shown(restored(System.currentTimeMillis() - 1000)));
        assertArrayEquals(loggedIn, shown(restored(System.currentTimeMillis() + 3600000)));
        assertArrayEquals("0: no expiry", loggedIn, shown(restored(0)));
    }
}
