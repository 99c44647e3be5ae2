package no.dorvinix.teliodroid.services;

/**
 * Device models that need special audio handling; toString gives the Build.MODEL string.
 */
enum DeviceModel {
  SAMSUNG_GALAXY_S("GT-I9000");

  private final String model;

  DeviceModel(String model) {
    this.model = model;
  }

  @Override
  public String toString() {
    return model;
  }
}
