/*
 * Value object for one phone number of a contact. It holds the phone book label, an optional
 * display name, and the known and free call flags set during sync; the number can never be null.
 */
package no.dorvinix.teliodroid.util;

/**
 * Phone number with a label. The known (blobs) and free call flags can be set but never cleared.
 */
public final class ContactNumber
{
  private boolean known = false;
  private boolean freeCall = false;
  private String number;
  private String label;
  private String displayName;

  /**
   * Only the number is checked, so a null label is accepted.
   */
  public ContactNumber(String number, String label)
  {
    if (number == null) {
      throw new IllegalArgumentException("Number cannot be null");
    }
    this.number = number;
    this.label = label;
  }

  public final String getNumber()
  {
    return number;
  }

  public final void setNumber(String number) {
    if (number == null) {
      throw new IllegalArgumentException("Number cannot be null");
    }
    this.number = number;
  }

  public final String getLabel() {
    return label;
  }

  public final void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public final boolean isKnown() {
    return known;
  }

  public final void markKnown() {
    known = true;
  }

  public final boolean isFreeCall() {
    return freeCall;
  }

  public final void markFreeCall() {
    freeCall = true;
  }

  public final String getDisplayName() {
    return displayName;
  }

  /**
   * Labels, display names and flags play no part in equality, so "123" labelled Home equals "123"
   * labelled Work.
   */
  @Override
  public final boolean equals(Object object) {
    boolean isEqual = false;
    if ((object instanceof ContactNumber)) {
      ContactNumber other = (ContactNumber)object;
      isEqual = number.equalsIgnoreCase(other.number);
    }
    return isEqual;
  }
}
