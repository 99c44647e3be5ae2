package no.dorvinix.teliodroid.activities;

final class ConversationSender implements Runnable {
    private ContactUpdateTask task;
    
    ConversationSender(ContactUpdateTask contactUpdateTask) {
        task = contactUpdateTask;
    }

    /**
     * Holds no state besides the task; updates the task's item in its activity.
     */
    public final void run() {
        task.activity.openMessage(task.item);
    }

}
