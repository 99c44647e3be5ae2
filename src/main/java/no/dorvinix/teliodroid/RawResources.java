package no.dorvinix.teliodroid;

/**
 * Raw resources: the SIP library's configuration, the local provisioning file and the ringback tone.
 */
public final class RawResources {
	public static final int baresipConfig = R.raw.baresipconfig;
	public static final int localProvisioning = R.raw.localprovisioning;
	public static final int ringbackTone = R.raw.ringbacktone;
}
