/*
 * Runnable that asks the call activity to confirm a paid call. It reads the number, contact name
 * and video flag when it runs and passes them with the credit.
 */
package no.dorvinix.teliodroid.activities;

final class PaidCallConfirmTask implements Runnable {
    private CallEventThread owner;
    private String credit;

    PaidCallConfirmTask(CallEventThread reference, String credit) {
        owner = reference;
        this.credit = credit;
    }

    @Override
    public final void run() {
        owner.activity.confirmPaidCall(owner.activity.number, owner.activity.contactName, owner.activity.videoCall, credit);
    }
}
