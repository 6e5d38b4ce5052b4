package com.jetbrains.licenseServer.plugins.resharper;

import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.plugins.base.DecodedLicense;
import com.jetbrains.licenseServer.plugins.base.LicensePlugin;
import com.brabelio.crypto.DateUtil;

import java.util.Date;

/**
 * Common base class for R#3 edition plugins
 *
 */
public abstract class CutoffLicensePlugin extends LicensePlugin {
  private final static Date cutoffDate = DateUtil.of(2007, 11, 19);
  private final static Date sunsetDate = DateUtil.of(2008, 5, 15);

  public CutoffLicensePlugin(String modulus) {
    super(modulus);
  }

  @Override
  protected int getMajorVersion(int versionCode) {
    return 3;
  }

  @Override
  protected TicketDescriptor createTicket(String key, DecodedLicense license) {
    if (isAfterCutoff(license.generationDate)) {
      return new TicketDescriptor(4000, key, license.edition);
    }
    return super.createTicket(key, license);
  }

  public static boolean isAfterCutoff(Date date) {
    return date.after(cutoffDate);
  }
}
