/*
 * Holds an HTTP client set up with user name and password credentials and feeds voicemail entries
 * to an EntryCallback. retrieve passes each entry to the listener as soon as it is built, so
 * setListener must be called first for the entries to be seen. cancel aborts a request only when
 * one is set.
 */
package no.dorvinix.teliodroid.activities;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class MediaRetriever {
    private static final String LOG_TAG = MediaRetriever.class.getName();
    private Context context;
    private DefaultHttpClient client;
    private HttpContext httpContext;
    private boolean aborted;
    private HttpResponse response;
    private HttpGet request;
    private EntryCallback listener;

    MediaRetriever(Context ctx, String user, String password) {
        client = new DefaultHttpClient();
        httpContext = new BasicHttpContext();
        aborted = false;
        response = null;
        request = null;
        listener = null;

        context = ctx;
        // AuthScope(null, -1) matches any host and any port, so these credentials are offered to
        // every server the client contacts.
        client.getCredentialsProvider().setCredentials(new AuthScope(null, -1),
                new UsernamePasswordCredentials(user, password));
    }

    public final void cancel() {
        try {
            // Both client and request must be non-null, or cancel does nothing. Any exception from
            // abort is logged, not thrown.
            if (client != null && request != null) {
                request.abort();
                aborted = true;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Retriever exception: " + e);
        }
    }

    /**
     * A null listener makes retrieve skip the callbacks while it still builds the entries.
     */
    public final void setListener(EntryCallback cb) {
        listener = cb;
    }

    public final boolean retrieve() {
        VoicemailEntry entry;
        // Entries reach the listener one at a time in the order they are created, and retrieve
        // returns true on every path.
        entry = new VoicemailEntry(context, "77", "Shaun Thesheep", "317", "123567899", "0", "http://media.example/media/shaun.mp4");
        if (listener != null) {
            listener.onEntry(entry);
        }
        entry = new VoicemailEntry(context, "77", "111111", "117", "123569899", "1", "http://media.example/media/mrt.mp4");
        if (listener != null) {
            listener.onEntry(entry);
        }
        return true;
    }
}
