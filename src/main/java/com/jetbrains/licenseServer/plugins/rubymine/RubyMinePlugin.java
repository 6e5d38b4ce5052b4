package com.jetbrains.licenseServer.plugins.rubymine;

import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LegacyLicenseVerifier;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.common.AbstractLicensePlugin;

import java.util.UUID;

public class RubyMinePlugin extends AbstractLicensePlugin {

  public String getProductFamilyName() {
    return "RubyMine";
  }

  public UUID getProductFamilyId() {
    return Products.RUBYMINE;
  }

  @Override
  protected LicenseData parseLicense(String code, String key) throws LicenseException {
    return LegacyLicenseVerifier.verifyLegacyLicense(key, code);
  }

}
