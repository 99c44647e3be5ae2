package no.dorvinix.teliodroid.http;

/**
 * External services an account can be linked to; ServiceRegistrar sends the name as serviceName.
 */
public enum ServiceType {
	SERVICE_FACEBOOK
}
