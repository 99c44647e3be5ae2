/*
 * Exposes one public int constant, assigned once in a static initializer.
 */
package no.dorvinix.teliodroid;

public final class ResourceIdsTwo {
	public static final int resourceId;

	static {
		resourceId = 0x7f080000;
	}
}
