package com.jetbrains.licenseServer.openapi.plugin;

/**
 * A licence key with the name of the licensee it was issued to
 */
public class KeyUser {
  public final String key;
  public final String licensee;

  public KeyUser(String key, String licensee) {
    this.key = key;
    this.licensee = licensee;
  }
}
