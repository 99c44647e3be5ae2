package no.dorvinix.teliodroid;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * What a test of the app needs before its own setUp: the SIP stand-in as new and the operator
 * stand-in running, stopped after the test.
 */
public abstract class StandIns {

    protected StandInServer server;
    protected TeliodroidApp app;

    @Before
    public void startStandIns() throws Exception {
        ShadowBaresip2JNILib.reset();
        server = new StandInServer().start();
        app = (TeliodroidApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStandIns() throws Exception {
        server.stop();
    }
}
