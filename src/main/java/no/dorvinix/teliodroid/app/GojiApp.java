/*
 * Empty subclass of TeliodroidApp; all behavior, flavor included, comes from the base class.
 */
package no.dorvinix.teliodroid.app;

public class GojiApp extends TeliodroidApp {
}
