package no.dorvinix.teliodroid.activities.contacts;

import android.graphics.drawable.Drawable;

/**
 * One row of the call log list: the caller's name and number, two lines of detail (the day and
 * the time of the call) and the call type icon.
 */
public final class CallLogEntry {
    private final String name;
    private final String number;
    private final String detail;
    private final String secondaryDetail;
    private final Drawable photo;

    /**
     * Construct an entry.
     * 
     * @param name
     *        The name shown for the call, "Unknown" when the log has none
     * @param number
     *        The number called or calling
     * @param detail
     *        The day of the call
     * @param secondaryDetail
     *        The time of the call
     * @param photo
     *        The call type icon, may be null
     */
    public CallLogEntry(final String name, final String number, final String detail,
        final String secondaryDetail, final Drawable photo) {
        this.name = name;
        this.number = number;
        this.detail = detail;
        this.secondaryDetail = secondaryDetail;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDetail() {
        return detail;
    }

    public String getSecondaryDetail() {
        return secondaryDetail;
    }

    public Drawable getPhoto() {
        return photo;
    }
}
