/*
 * Runnable that asks the download task's activity to open that task's message item.
 */
package no.dorvinix.teliodroid.activities;

final class MessageOpenRunnable implements Runnable {
    private MessageDownloadTask task;
    
    MessageOpenRunnable(MessageDownloadTask downloadTask) {
        task = downloadTask;
    }

    public final void run() {
        task.activity.openMessage(task.item);
    }

}
