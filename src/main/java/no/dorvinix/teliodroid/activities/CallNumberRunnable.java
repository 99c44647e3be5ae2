/*
 * Shows who is being called: the contact's display name together with the number when a real name
 * is known, otherwise the number alone as call text. A null name and the literal "Unknown" both
 * count as no name.
 */
package no.dorvinix.teliodroid.activities;

final class CallNumberRunnable implements Runnable {
	
	private CallActivity activity;
	
	CallNumberRunnable(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.contact.getDisplayName() != null &&
				!"Unknown".equals(activity.contact.getDisplayName()))
		{
			activity.showStatus(activity.contact.getDisplayName(), activity.number);
		} else {
			activity.showCallText(activity.number);
			
		}
	}
}
