package no.dorvinix.teliodroid.activities;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.util.Conversation;

/**
 * Handles the user action of clicking the various buttons in the popup
 * menu of the CallLog. */
final class RecentItemClickListener implements View.OnClickListener {
    /** Reference to conversation object. */
    private Conversation item;
    /** Reference to top level activity. */
    private RecentActivity activity;
    /** Reference to containing list view component. */
    private AdapterView listView;
    /** List position. */
    private int position;
    /** Row ID. */
    private long id;
    /** Dialog to dismiss when event has been handled. */
    private Dialog dialog;

    /**
     * Creates a new listener for recent activity.
     * @param activityParam Initiating top level activity
     * @param listViewParam List view
     * @param positionParam List item position
     * @param idParam Row ID
     * @param itemParam The clicked item
     * @param dialogParam Displayed dialog window
     */
    RecentItemClickListener(final RecentActivity activityParam, final AdapterView listViewParam, final int positionParam, final long idParam, final Conversation itemParam, final Dialog dialogParam) {
        this.activity = activityParam;
        this.listView = listViewParam;
        this.position = positionParam;
        this.id = idParam;
        this.item = itemParam;
        this.dialog = dialogParam;
    }

    /**
     * {@inheritDoc}
     * The event handler for all buttons is this method.
     */
    public final void onClick(final View view) {
        // Reuses the activity's list click handler with the stored position and id, as if the row
        // were tapped, but passes the clicked button view instead of the row; listView must be a
        // ListView for the cast.
        if (view.getId() == Ids.confirmButton) {             
            activity.onListItemClick((ListView) listView, view, position, id);
        }
        else if (view.getId() == Ids.addNewButton) {
            // INSERT_OR_EDIT lets the user pick an existing contact or create a new one, with the
            // item's number filled in as the phone.
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getNumber());
            activity.startActivityForResult(intent, 6547);            
        }
        // Every button closes the popup, including ids handled by neither branch.
        dialog.dismiss();
    }
}
