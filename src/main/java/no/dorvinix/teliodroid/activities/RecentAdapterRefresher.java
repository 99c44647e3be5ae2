/*
 * Tells the recent activity's list adapter that its data changed, so the list redraws from its
 * current contents.
 */
package no.dorvinix.teliodroid.activities;

final class RecentAdapterRefresher implements Runnable {

    /** Reference to recent activity. */
    private RecentActivity activity;
    
    RecentAdapterRefresher(final RecentActivity activityParam) {
        activity = activityParam;
    }
    
    public final void run() {
        activity.adapter.notifyDataSetChanged();
    }
    
}
