package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;

import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import no.dorvinix.stubs.host.ContactsProvider;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.CallActivity;
import no.dorvinix.teliodroid.activities.ContactDetailsActivity;
import no.dorvinix.teliodroid.activities.StandaloneContactsActivity;
import no.dorvinix.teliodroid.activities.StandaloneFacebookFriendsCallback;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts tab (phone contacts synced with the server, Facebook friends, search) and contact details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    private StandInServer server;
    private final TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Starts the app with two phone contacts, Ola's two mobile numbers on the service; opens the contacts tab. */
    private StandaloneContactsActivity openContacts() throws Exception {
        Harness.startApp(server);
        Harness.browse("https://signup.example/signup?sn=ola1&number=4790111111&name=Ola+Nordmann");
        Harness.browse("https://signup.example/signup?sn=ola2&number=4790222222&name=Ola+Jobb");
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111", "22334455", "4790222222");
        ContactsProvider.addContact(app.getContentResolver(), "Per Hansen", null, "4790999999");
        StandaloneContactsActivity contacts = Harness.tab("contactlist");
        Harness.waitFor("the synced contacts", () -> contacts.getListView().getCount() == 3);
        return contacts;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Contact) list.getItemAtPosition(i)).getDisplayName());
        }
        return names;
    }

    @Test
    public void contactsTabSyncsAddsFriendsSearchesAndOpens() throws Exception {
        StandaloneContactsActivity contacts = openContacts();
        ListView list = contacts.getListView();
        // Each further number on the service splits off as its own contact.
        assertEquals(List.of("Ola Nordmann", "Ola Nordmann 2", "Per Hansen"), names(list));
        ImageView type = (ImageView) list.getAdapter().getView(0, null, list).findViewById(Ids.contact_number_type);
        assertEquals(Drawables.ic_blob_capable, shadowOf(type.getDrawable()).getCreatedFromResId());
        type = (ImageView) list.getAdapter().getView(2, null, list).findViewById(Ids.contact_number_type);
        assertNull(type.getDrawable());

        // Logged in to Facebook, the friends that are on the service join the list. Facebook can't be
        // reached here: its reply to "me/friends" is handed to the app's callback as the SDK would.
        Harness.browse("https://signup.example/signup?sn=anne&number=4790333333&name=Anne+Venn");
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://initial.provisioning.example/users/4790333333/xids").openConnection();
        c.setSSLSocketFactory(StandInServer.clientContext().getSocketFactory());
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("4790333333:anne".getBytes()));
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"serviceName\":\"SERVICE_FACEBOOK\",\"externalId\":\"100042\"}".getBytes());
        }
        assertEquals(201, c.getResponseCode());
        new StandaloneFacebookFriendsCallback(contacts)
            .onResponse("{\"data\":[{\"name\":\"Anne Venn\",\"id\":\"100042\"},{\"name\":\"Bo\",\"id\":\"100043\"}]}");
        Harness.waitFor("the friend", () -> list.getCount() == 4);
        assertEquals(List.of("Anne Venn", "Ola Nordmann", "Ola Nordmann 2", "Per Hansen"), names(list));

        EditText search = (EditText) contacts.findViewById(Ids.contactSearch);
        search.setText("9999");
        Harness.waitFor("the search", () -> list.getCount() == 1);
        assertEquals(List.of("Per Hansen"), names(list));
        search.setText("");
        Harness.waitFor("all again", () -> list.getCount() == 4);

        // Without messaging (STANDALONE) a tap opens the contact's numbers.
        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(app).peekNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Ola Nordmann", details.getStringExtra("name"));
        Parcelable[] numbers = details.getParcelableArrayExtra("numbers");
        assertEquals(2, numbers.length);
        Bundle first = (Bundle) numbers[0];
        assertEquals("4790111111", first.getString("number"));
        assertTrue(first.getBoolean("canBlob") && first.getBoolean("canCallForFree"));
        assertEquals("22334455", ((Bundle) numbers[1]).getString("number"));
        assertFalse(((Bundle) numbers[1]).getBoolean("canCallForFree"));
    }

    @Test
    public void contactDetailsCallsOnTapAndVideoCallsOnLongPress() throws Exception {
        StandaloneContactsActivity contacts = openContacts();
        shadowOf(contacts.getListView()).performItemClick(0);
        ContactDetailsActivity details = Harness.follow(ContactDetailsActivity.class);
        TableLayout table = (TableLayout) details.findViewById(Ids.numbersTable);
        assertEquals(2, table.getChildCount());
        Button free = (Button) table.getChildAt(0).findViewById(Ids.numberButton);
        Button other = (Button) table.getChildAt(1).findViewById(Ids.numberButton);
        assertEquals("4790111111", free.getText().toString());
        assertEquals("22334455", other.getText().toString());

        free.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("no.dorvinix.NEW_OUTGOING_SIP_CALL", call.getAction());
        assertEquals("4790111111", call.getStringExtra("number"));
        assertEquals("Ola Nordmann", call.getStringExtra("name"));
        assertFalse(call.getBooleanExtra("video", true));
        assertFalse(call.hasExtra("context")); // STANDALONE sends no phone context
        assertTrue(other.performLongClick());
        call = shadowOf(app).getNextStartedActivity();
        assertEquals("22334455", call.getStringExtra("number"));
        assertTrue(call.getBooleanExtra("video", false));
    }
}
