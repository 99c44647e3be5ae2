/*
 * Phases of a call, from IDLE through the incoming, outgoing and progress phases to ESTABLISHED
 * and TERMINATING.
 */
package no.dorvinix.teliodroid.activities;

enum CallState {
    IDLE,
    INCOMING,
    OUTGOING,
    PROGRESS,
    ANSWERING,
    ESTABLISHED,
    TERMINATING
}
