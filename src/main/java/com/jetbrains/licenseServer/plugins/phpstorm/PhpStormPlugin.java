package com.jetbrains.licenseServer.plugins.phpstorm;

import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LicenseVerifier;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.common.AbstractLicensePlugin;

import java.util.UUID;

public class PhpStormPlugin extends AbstractLicensePlugin {

  public String getProductFamilyName() {
    return "PhpStorm";
  }

  public UUID getProductFamilyId() {
    return Products.PHPSTORM;
  }

  @Override
  protected LicenseData parseLicense(String code, String key) throws LicenseException {
    return LicenseVerifier.verifyLicense(key, code);
  }

}
