package com.jetbrains.licenseServer.plugins.appcode;

import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LicenseVerifier;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.common.AbstractLicensePlugin;

import java.util.UUID;

public class AppCodePlugin extends AbstractLicensePlugin {

  public String getProductFamilyName() {
    return "AppCode";
  }

  public UUID getProductFamilyId() {
    return Products.APPCODE;
  }

  @Override
  protected LicenseData parseLicense(String code, String key) throws LicenseException {
    return LicenseVerifier.verifyLicense(key, code);
  }

}
