package com.jetbrains.licenseServer.plugins.resharper;

import com.jetbrains.licenseServer.plugins.base.SubscriptionLicensePlugin;

import java.util.Date;

public class ReSharperSubscriptionPlugin extends SubscriptionLicensePlugin {
  public static final String SUBSCRIPTION_MODULUS = "3483968730802868401158985191529641621586542542912639916793";

  public ReSharperSubscriptionPlugin() {
    super(SUBSCRIPTION_MODULUS);
  }

  public String getEdition(int editionCode) {
    switch (editionCode) {
      case 0:
        return ReSharperProductFamily.FULL_EDITION;
      case 1:
        return ReSharperProductFamily.CSHARP_EDITION;
      case 2:
        return ReSharperProductFamily.VB_EDITION;
      case 3:
        return ReSharperProductFamily.ULTIMATE_EDITION;
      default:
        return null;
    }
  }

  @Override
  protected int getMajorVersion(int versionCode) {
    return versionCode / 1000;
  }

  @Override
  protected int getMinorVersion(int versionCode) {
    return versionCode % 1000;
  }

  @Override
  protected int getProductCode() {
    return 16384;
  }

  protected Date computeSubscriptionEndDate(int major, int minor, Date generationDate) {
    return null;
  }
}
