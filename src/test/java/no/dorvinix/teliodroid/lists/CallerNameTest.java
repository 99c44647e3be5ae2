package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.assertEquals;

import android.content.IntentFilter;
import android.provider.CallLog;
import android.widget.TextView;

import no.dorvinix.stubs.host.ContactsProvider;
import no.dorvinix.stubs.host.Host;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.CallActivity;
import no.dorvinix.teliodroid.activities.CallLogActivity;
import no.dorvinix.teliodroid.activities.StandaloneContactsActivity;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.interceptors.NewCallInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The name on the call screen: from the contacts, else (incoming) from the number lookup server. */
@RunWith(RobolectricTestRunner.class)
public class CallerNameTest {

    private StandInServer server;
    private final TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowBaresip2JNILib.reset();
        server = new StandInServer().start();
        Harness.startApp(server);
        // The manifest's receiver, as Android delivers to it.
        IntentFilter calls = new IntentFilter("no.dorvinix.NEW_INCOMING_SIP_CALL");
        calls.setPriority(1);
        app.registerReceiver(new NewCallInterceptor(), calls);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static String status(CallActivity call) {
        return ((TextView) call.findViewById(Ids.callStatus)).getText().toString();
    }

    /** A call from number rings; returns the call screen's status once it names the caller, then the caller hangs up. */
    private String incoming(String number, String expected) {
        ShadowBaresip2JNILib.ring("sip:" + number + "@" + app.getSipUser(), false);
        CallActivity call = Harness.follow(CallActivity.class);
        Harness.waitFor(expected, () -> status(call).equals(expected));
        ShadowBaresip2JNILib.remoteHangup("");
        Harness.waitFor("the call's end", call::isFinishing);
        Host.resume();
        return status(call);
    }

    @Test
    public void callerNameComesFromTheContactsElseFromTheLookupServer() throws Exception {
        ContactsProvider.addContact(app.getContentResolver(), "Per Hansen", null, "+47 909 99 999");
        Harness.browse("https://signup.example/signup?sn=ola1&number=4790111111&name=Ola+Nordmann");
        incoming("4790999999", "Incoming call\nPer Hansen");
        incoming("4790111111", "Incoming call\nOla Nordmann");
        incoming("4790555555", "4790555555"); // known to neither: the number

        // An outgoing call takes the name from the app's contacts (the contacts tab's list, where
        // the server gave Ola's number as it knows it).
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "+47 901 11 111");
        StandaloneContactsActivity contacts = Harness.tab("contactlist");
        Harness.waitFor("the contacts", () -> contacts.getListView().getCount() == 2);
        app.addCallLogEntry(null, CallLog.Calls.OUTGOING_TYPE, 0, "4790111111", System.currentTimeMillis() + 1000);
        CallLogActivity log = Harness.tab("call_log");
        Harness.waitFor("the calls", () -> log.getListView().getCount() == 4); // the three missed ones too
        ShadowBaresip2JNILib.setRemoteAnswers(false);
        shadowOf(log.getListView()).performItemClick(0);
        CallActivity call = Harness.follow(CallActivity.class);
        Harness.waitFor("the name", () -> status(call).endsWith("\nOla Nordmann"));
    }
}
