package no.dorvinix.teliodroid.activities;

final class CallNumberRunnable implements Runnable {
	
	private CallActivity activity;
	
	CallNumberRunnable(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.contact.getName() != null &&
				!"Unknown".equals(activity.contact.getName()))
		{
			activity.showStatus(activity.contact.getName(), activity.number);
		} else {
			CallActivity.showText(activity, activity.number);
			
		}
	}
}
