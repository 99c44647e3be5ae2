/*
 * Final class with no fields or methods, so it can't be subclassed.
 */
package no.dorvinix.teliodroid;

public final class ResourceIdsEmpty {
}
