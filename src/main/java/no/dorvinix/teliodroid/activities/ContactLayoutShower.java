package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.LinearLayout;

final class ContactLayoutShower implements Runnable {

    /** Reference to the containing activity. */
    private ContactConversationActivity activity;
    
    /** Layout reference. */
    private LinearLayout layout;
    
    /**
     * Creates a task object for the contact conversation.
     * @param activityParam Containing activity
     * @param layoutParam Layout to unmask
     */
    ContactLayoutShower(final ContactConversationActivity activityParam, final LinearLayout layoutParam) {
        activity = activityParam;
        layout = layoutParam;
    }
    
    @Override
    public final void run() {
        // Only unhides the layout; this is a view change, so it must be posted to the UI thread.
        this.layout.setVisibility(View.VISIBLE);        
    }
}
