/*
 * Final class with no fields or methods, holding neither state nor behaviour.
 */
package no.dorvinix.teliodroid.util;

public final class EmptyHolder
{
}
