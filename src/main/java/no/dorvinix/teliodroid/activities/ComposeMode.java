/*
 * Four states of the conversation compose area; listeners switch between them with setMode, for
 * example to VIEWING after a send.
 */
package no.dorvinix.teliodroid.activities;

enum ComposeMode {
  
  NONE, VIEWING, EDITING, ATTACHING;
}
