package com.jetbrains.licenseServer.plugins.base;

import com.brabelio.crypto.LicenseBase;

public class DecodedLicense extends LicenseBase {
  public String edition;

  public boolean equals(Object other) {
    if (!super.equals(other)) {
      return false;
    }
    if (!(other instanceof DecodedLicense)) {
      return false;
    }
    DecodedLicense x = (DecodedLicense) other;
    return edition.equals(x.edition);
  }

  public int hashCode() {
    return super.hashCode() + edition.hashCode() * 137;
  }
}
