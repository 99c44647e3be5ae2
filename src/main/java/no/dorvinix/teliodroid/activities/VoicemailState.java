package no.dorvinix.teliodroid.activities;

/**
 * What the voicemail screen is doing: nothing, playing a message, or fetching the message list.
 */
enum VoicemailState {
	IDLE,
	PLAYING_MESSAGE,
	RECEIVING_MESSAGES
}
