/*
 * Six plain message kinds, including None and Call, with no fields.
 */
package no.dorvinix.teliodroid.util;

public enum MessageType
{
  None, ImageMessage, TextMessage, AudioMessage, VideoMessage, Call;
}
