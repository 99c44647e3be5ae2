package no.dorvinix.teliodroid.activities;

/**
 * Kinds of media for BlobRecorder, passed by ordinal in the "media-type" extra; GALLERY in the
 * "media-action" extra picks an existing file instead of recording. NONE, ordinal 0, is the
 * default when an extra is missing.
 */
enum MediaKind {

  NONE, AUDIO, VIDEO, IMAGE, GALLERY;
}
