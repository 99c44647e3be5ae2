package no.dorvinix.teliodroid;

public final class ResourceIdsThree {
	public static final int itemIdFirst;

	public static final int itemIdSecond;

	public static final int itemIdThird;

	static {
		// Three consecutive values, set in a static block and never inlined.
		itemIdFirst = 0x7f040000;
		itemIdSecond = 0x7f040001;
		itemIdThird = 0x7f040002;
	}
}
