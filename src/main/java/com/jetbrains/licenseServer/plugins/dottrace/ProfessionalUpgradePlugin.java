package com.jetbrains.licenseServer.plugins.dottrace;

import com.brabelio.crypto.DateUtil;
import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.plugins.base.DecodedLicense;
import com.jetbrains.licenseServer.plugins.base.LicensePlugin;

import java.util.Date;

public class ProfessionalUpgradePlugin extends LicensePlugin {

  private static final String productKey = "2803162328583920235212386543771055077036924087238112170317";
  private Date cutoffDate = DateUtil.of(2008, 12, 17);

  public ProfessionalUpgradePlugin() {
    super(productKey);
  }

  @Override
  protected int getMajorVersion(int version_code) {
    return 3;
  }

  @Override
  protected int getMinorVersion(int version_code) {
    return 0;
  }

  @Override
  public String getEdition(int edition_code) {
    return "";
  }

  @Override
  protected int getProductCode() {
    return 4097;
  }

  @Override
  protected TicketDescriptor createTicket(String code, DecodedLicense license) {
    if (isAfterCutoff(license.generationDate)) {
      return new TicketDescriptor(4000, code, "Professional");
    }
    return super.createTicket(code, license);
  }

  private boolean isAfterCutoff(Date date) {
    return date.after(cutoffDate);
  }

}
