/*
 * Collects the app's drawable resource ids in one class: each constant copies the matching field
 * of the aapt-generated R.drawable, and callers pass it wherever Android takes a drawable id, as
 * SplashActivity does with appIcon in ImageView.setImageResource. The class is final and has only
 * static fields, so callers read it through the class name alone.
 */
package no.dorvinix.teliodroid;

/**
 * Drawable resource ids, as aapt's R gives them.
 */
public final class Drawables {
	/**
	 * If a drawable file is renamed or removed, its R field disappears and this class stops
	 * compiling, so every line here must follow the drawable folders.
	 */
	public static final int facebook_login = R.drawable.facebook_login;
	public static final int facebook_logout = R.drawable.facebook_logout;
	public static final int add_contact = R.drawable.add_contact;
	/**
	 * File-based resource names must be lower case, so a camelCase constant points at the
	 * all-lower-case R field: appIcon reads R.drawable.appicon, from a drawable named appicon.
	 */
	public static final int appIcon = R.drawable.appicon;
	public static final int audio_thumbnail = R.drawable.audio_thumbnail;
	public static final int bubble_incoming = R.drawable.bubble_incoming;
	public static final int bubble_outgoing = R.drawable.bubble_outgoing;
	public static final int callIncoming = R.drawable.callincoming;
	public static final int callMissed = R.drawable.callmissed;
	public static final int callOutgoing = R.drawable.calloutgoing;
	public static final int contactPhotoDefault = R.drawable.contactphotodefault;
	public static final int contactPhotoLoading = R.drawable.contactphotoloading;
	public static final int contact_icon = R.drawable.contact_icon;
	public static final int default_photo = R.drawable.default_photo;
	public static final int firstRowIcon = R.drawable.firstrowicon;
	public static final int gotoArrow = R.drawable.gotoarrow;
	public static final int holdOff = R.drawable.holdoff;
	public static final int holdOn = R.drawable.holdon;
	public static final int ic_audio = R.drawable.ic_audio;
	public static final int ic_audio_message = R.drawable.ic_audio_message;
	public static final int ic_blob_capable = R.drawable.ic_blob_capable;
	public static final int ic_call_incoming = R.drawable.ic_call_incoming;
	public static final int ic_call_outgoing = R.drawable.ic_call_outgoing;
	public static final int ic_call_pending = R.drawable.ic_call_pending;
	public static final int ic_camera = R.drawable.ic_camera;
	public static final int ic_free_call = R.drawable.ic_free_call;
	public static final int ic_message = R.drawable.ic_message;
	public static final int ic_missed_call = R.drawable.ic_missed_call;
	public static final int ic_record = R.drawable.ic_record;
	public static final int ic_stop = R.drawable.ic_stop;
	public static final int keypad = R.drawable.keypad;
	public static final int micOff = R.drawable.micoff;
	public static final int micOn = R.drawable.micon;
	public static final int notificationIcon = R.drawable.notificationicon;
	public static final int numberButtonBackground = R.drawable.numberbuttonbackground;
	/**
	 * history_outgoing belongs with these three but is declared after speakerOn; declaration order
	 * has no effect here, since each value comes from R and not from its position.
	 */
	public static final int history_incoming = R.drawable.history_incoming;
	public static final int history_message = R.drawable.history_message;
	public static final int history_missed = R.drawable.history_missed;
	/**
	 * Names that already use underscores, such as skycall_call, keep the resource's own spelling;
	 * only the camelCase ones differ from their R field.
	 */
	public static final int skycallButtonBackground = R.drawable.skycallbuttonbackground;
	public static final int skycall_call = R.drawable.skycall_call;
	public static final int skycall_info = R.drawable.skycall_info;
	public static final int speakerOff = R.drawable.speakeroff;
	public static final int speakerOn = R.drawable.speakeron;
	public static final int history_outgoing = R.drawable.history_outgoing;
	public static final int title_blob_background = R.drawable.title_blob_background;
	public static final int title_free_background = R.drawable.title_free_background;
	public static final int videoOff = R.drawable.videooff;
	public static final int videoOn = R.drawable.videoon;
}
