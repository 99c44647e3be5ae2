/*
 * Plain holder for the two lists that parseBlobList produces: added conversations and entries
 * marked received. The setters store the given List references directly.
 */
package no.dorvinix.teliodroid.blob;

import java.util.List;

public final class BlobSyncResult {
  private List addedMessages;
  private List receivedMessages;

  public final List getAddedMessages() {
    return addedMessages;
  }

  public final void setAddedMessages(List addedMessages) {
    this.addedMessages = addedMessages;
  }

  public final List getReceivedMessages() {
    return receivedMessages;
  }

  public final void setReceivedMessages(List receivedMessages) {
    this.receivedMessages = receivedMessages;
  }
}
