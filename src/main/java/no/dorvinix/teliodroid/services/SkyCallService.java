/*
 * Empty subclass that runs TeliodroidService under a separate service class.
 */
package no.dorvinix.teliodroid.services;

public class SkyCallService extends TeliodroidService {
}
