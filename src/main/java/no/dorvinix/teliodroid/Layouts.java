/*
 * Gathers the app's layout resource ids, each copied from the aapt-generated R.layout, so
 * activities name their screens through this class, as StandaloneContactsActivity does with
 * setContentView(Layouts.contacts) and SkyCallCashPointsActivity does with Layouts.cashPoints. A
 * layout that is renamed or removed in the resources makes its line here fail to compile.
 */
package no.dorvinix.teliodroid;

/**
 * Layout resource ids, as aapt's R gives them.
 */
public final class Layouts {
	public static final int history_item = R.layout.history_item;
	public static final int app_settings = R.layout.app_settings;
	public static final int attach_dialog = R.layout.attach_dialog;
	public static final int blob_menu = R.layout.blob_menu;
	public static final int blob_player = R.layout.blob_player;
	public static final int blob_recorder = R.layout.blob_recorder;
	/**
	 * The camelCase name maps to the lower-case resource: callLog reads R.layout.calllog, while
	 * calllog_item near the end keeps its own spelling.
	 */
	public static final int callLog = R.layout.calllog;
	public static final int callScreen = R.layout.callscreen;
	public static final int cashPoints = R.layout.cashpoints;
	public static final int confirmCall = R.layout.confirmcall;
	public static final int confirm_recording = R.layout.confirm_recording;
	public static final int contactDetails = R.layout.contactdetails;
	public static final int contactNumberRow = R.layout.contactnumberrow;
	public static final int contacts_list_blank_item = R.layout.contacts_list_blank_item;
	public static final int contacts_list_item = R.layout.contacts_list_item;
	public static final int contacts = R.layout.contacts;
	public static final int conversation = R.layout.conversation;
	public static final int conversation_list_item = R.layout.conversation_list_item;
	public static final int conversation_message_item = R.layout.conversation_message_item;
	public static final int hoff = R.layout.hoff;
	public static final int info = R.layout.info;
	public static final int keyboardDialog = R.layout.keyboarddialog;
	/**
	 * main here is a layout id and MenuIds.main is a menu id; they come from different R classes
	 * and cannot be used in place of each other.
	 */
	public static final int main = R.layout.main;
	public static final int menuDialog = R.layout.menudialog;
	public static final int menuHeader = R.layout.menuheader;
	public static final int menuItem = R.layout.menuitem;
	public static final int recent = R.layout.recent;
	public static final int recentItemDialog = R.layout.recentitemdialog;
	public static final int separatorItem = R.layout.separatoritem;
	public static final int settings_row = R.layout.settings_row;
	public static final int settings_separator = R.layout.settings_separator;
	public static final int voicemail = R.layout.voicemail;
	public static final int voicemailItem = R.layout.voicemailitem;
	public static final int voicemailPlayer = R.layout.voicemailplayer;
	public static final int calllog_item = R.layout.calllog_item;
	/**
	 * Declaration order carries no meaning, since each value comes from R, so entries can be moved
	 * freely.
	 */
	public static final int web = R.layout.web;
}
