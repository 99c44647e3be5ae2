/*
 * Callback that MediaRetriever.retrieve calls once for each VoicemailEntry it builds.
 */
package no.dorvinix.teliodroid.activities;

interface EntryCallback {
    void onEntry(VoicemailEntry entry);
}
