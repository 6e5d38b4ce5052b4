package com.jetbrains.licenseServer.plugins.resharper;

import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.plugins.base.DecodedLicense;
import com.jetbrains.licenseServer.plugins.base.LicensePlugin;
import com.brabelio.crypto.DateUtil;

import java.util.Date;

/**
 * Plugin for ReSharper 2 keys; the ticket version depends on the generation date
 *
 */
public class LegacyReSharperPlugin extends LicensePlugin {
  public static final String LEGACY_MODULUS = "3439664563558343388897268028516178220150974083190422162869";

  public LegacyReSharperPlugin() {
    super(LEGACY_MODULUS);
  }

  public String getEdition(int editionCode) {
    return "Full";
  }

  @Override
  protected int getMajorVersion(int versionCode) {
    return 2;
  }

  @Override
  protected int getProductCode() {
    return 8192;
  }

  @Override
  protected TicketDescriptor createTicket(String key, DecodedLicense license) {
    Date firstDate = DateUtil.of(2007, 3, 15);
    Date secondDate = DateUtil.of(2007, 5, 26);
    Date thirdDate = DateUtil.of(2007, 11, 19);
    Date generationDate = license.generationDate;
    if (generationDate.before(firstDate)) {
      return new TicketDescriptor(2000, key, "C#");
    } else if (generationDate.before(secondDate)) {
      return new TicketDescriptor(3000, key, "Full");
    } else if (generationDate.after(thirdDate)) {
      return new TicketDescriptor(4000, key, "C#");
    } else {
      return new TicketDescriptor(3000, key, "C#");
    }
  }
}
