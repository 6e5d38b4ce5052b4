package com.jetbrains.licenseServer.plugins.dottrace;

import com.brabelio.crypto.DateUtil;
import com.jetbrains.licenseServer.plugins.base.SubscriptionLicensePlugin;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DotTraceEditionPlugin extends SubscriptionLicensePlugin {

  public static final String productKey = "5852679291121824840551871814155310876070738979171116374633";

  public DotTraceEditionPlugin() {
    super(productKey);
  }

  @Override
  public String getEdition(int editionCode) {
    switch (editionCode) {
      case 0:
        return DotTracePlugin.PROFESSIONAL;
      case 1:
        return DotTracePlugin.STANDARD;
      default:
        return "";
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
    return 4097;
  }

  @Override
  protected Date computeSubscriptionEndDate(int majorVersion, int minorVersion, Date generated) {
    if (majorVersion == 5 && generated.after(DateUtil.of(2014, 9, 31))) {
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague"));
      cal.setTime(generated);
      return DateUtil.of(cal.get(Calendar.YEAR) + 1, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }
    return null;
  }

}
