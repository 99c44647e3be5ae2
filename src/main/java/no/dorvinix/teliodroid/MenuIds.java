package no.dorvinix.teliodroid;

/**
 * Menu resource ids, as aapt's R gives them.
 */
public final class MenuIds {
	public static final int callLog = R.menu.calllog;
	public static final int conversation_menu = R.menu.conversation_menu;
	public static final int main = R.menu.main;
	public static final int recent = R.menu.recent;
	public static final int voicemail = R.menu.voicemail;
}
