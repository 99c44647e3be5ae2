/*
 * Runnable that first resizes the input field for its current text and then switches the compose
 * area to EDITING mode.
 */
package no.dorvinix.teliodroid.activities;

final class ContactEditTask implements Runnable {
    private ContactConversationActivity activity;

    ContactEditTask(ContactConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.adjustInputHeight(activity.inputText);
        activity.setMode(ComposeMode.EDITING);
    }
}
