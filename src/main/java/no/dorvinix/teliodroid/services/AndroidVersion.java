package no.dorvinix.teliodroid.services;

/**
 * Android versions that need special audio handling; toString gives the Build.VERSION.RELEASE
 * string.
 */
enum AndroidVersion {
  VER_1_6("1.6");

  private final String release;

  AndroidVersion(String release) {
    this.release = release;
  }

  @Override
  public String toString() {
    return release;
  }
}
