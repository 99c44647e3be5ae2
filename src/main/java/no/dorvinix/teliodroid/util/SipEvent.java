/*
 * Events for SIP registration, unregistration, each call phase and incoming SIP messages.
 */
package no.dorvinix.teliodroid.util;

public enum SipEvent
{
  REGISTERING, 
  REGISTER_OK, 
  REGISTER_FAIL, 
  UNREGISTERING, 
  UNREGISTER_OK, 
  UNREGISTER_FAIL, 
  CALL_INCOMING, 
  CALL_PROGRESS, 
  CALL_RINGING, 
  CALL_ESTABLISHED, 
  CALL_CLOSED, 
  SIP_MESSAGE;
}
