/*
 * Provisioning steps; TeliodroidApp starts its provisionState at INIT and never changes it.
 */
package no.dorvinix.teliodroid.app;

public enum ProvisionState {
	INIT, OTP_REQUESTED, OTP_POSTED, COMPLETE;
}
