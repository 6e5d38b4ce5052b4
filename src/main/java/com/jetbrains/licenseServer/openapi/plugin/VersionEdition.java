package com.jetbrains.licenseServer.openapi.plugin;

/**
 * Version code (major * 1000 + minor, or yyyymmdd of a subscription end) with an optional edition
 */
public class VersionEdition {
  public final int code;
  public final String edition;

  public VersionEdition(int code, String edition) {
    this.code = code;
    this.edition = edition;
  }

  /**
   * @return true if this version and edition covers the requested one
   */
  public boolean isCompatibleWith(VersionEdition requested, Plugin plugin) {
    return code >= requested.code && isEditionCompatible(edition, requested.edition, plugin);
  }

  public static boolean isEditionCompatible(String edition, String requested, Plugin plugin) {
    if (edition == null || requested == null) {
      return edition == requested;
    }
    return edition.equals(requested) || plugin.impliesEdition(edition, requested);
  }
}
