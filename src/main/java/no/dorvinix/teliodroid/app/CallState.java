package no.dorvinix.teliodroid.app;

/**
 * Provisioning and registration state of the SIP account, broadcast by TeliodroidService under
 * its toString in the STATE extra; not the progress of a single call.
 */
public enum CallState {
	PROVISIONING, PROVISION_OK, PROVISION_FAIL, PROVISION_FAIL_RETRY, PROVISION_PROGRESS_SIGNUP,
	PROVISION_PROGRESS_OTP, REGISTERING, REGISTER_OK, REGISTER_FAIL;
}
