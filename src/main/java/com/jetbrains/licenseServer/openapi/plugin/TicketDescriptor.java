package com.jetbrains.licenseServer.openapi.plugin;

/**
 * A ticket that a licence key gives, with the properties handed to the client
 */
public class TicketDescriptor {
  private final int version;
  private final String key;
  private final String edition;
  private final StringBuilder properties = new StringBuilder();

  public TicketDescriptor(int version, String key) {
    this(version, key, null);
  }

  public TicketDescriptor(int version, String key, String edition) {
    this.version = version;
    this.key = key;
    this.edition = edition;
  }

  public void put(String name, String value) {
    if (properties.length() > 0) {
      properties.append('\n');
    }
    properties.append(name).append('=').append(value);
  }

  public int getVersion() {
    return version;
  }

  public String getEdition() {
    return edition;
  }

  public VersionEdition getVersionEdition() {
    return new VersionEdition(version, edition);
  }

  public String getProperties() {
    return properties.toString();
  }

  /**
   * Keys decoded here give one ticket each; unlimited tickets come only from the maker's validation library
   */
  public boolean isUnlimited() {
    return false;
  }
}
