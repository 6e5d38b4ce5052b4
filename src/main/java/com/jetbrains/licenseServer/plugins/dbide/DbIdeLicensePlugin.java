package com.jetbrains.licenseServer.plugins.dbide;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.common.AbstractLicensePlugin;
import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LicenseVerifier;

import java.util.UUID;

public class DbIdeLicensePlugin extends AbstractLicensePlugin {
  @Override
  protected LicenseData parseLicense(String licensee, String key) throws LicenseException {
    return LicenseVerifier.verifyLicense(key, licensee);
  }

  public String getProductFamilyName() {
    return "0xDBE";
  }

  public UUID getProductFamilyId() {
    return Products.DBIDE;
  }
}
