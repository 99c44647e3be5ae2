/*
 * HTTP verbs callers pick; performRequest maps each to an Apache request class.
 */
package no.dorvinix.teliodroid.http;

public enum HttpMethod {
	POST, PUT, GET, DELTETE
}
