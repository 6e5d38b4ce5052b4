package com.jetbrains.licenseServer.plugins.dottrace;

import com.brabelio.crypto.DateUtil;
import com.jetbrains.licenseServer.plugins.base.LicensePlugin;

import java.util.Date;

public class DotTraceStandalonePlugin extends LicensePlugin {

  private static final String productKey = "1826394287945964795868460103949630297663423997108899628137";
  private Date cutoffDate = DateUtil.of(2008, 12, 17);

  public DotTraceStandalonePlugin() {
    super(productKey);
  }

  @Override
  protected int getMajorVersion(int version_code) {
    return 3;
  }

  @Override
  protected int getMinorVersion(int version_code) {
    return 5;
  }

  @Override
  public String getEdition(int edition_code) {
    return "";
  }

  @Override
  protected int getProductCode() {
    return 4149;
  }

}
