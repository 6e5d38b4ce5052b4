package com.jetbrains.licenseServer.plugins.base;

import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;
import com.brabelio.crypto.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Base class for plugins for keys that have separate subscription end date
 *
 */
public abstract class SubscriptionLicensePlugin extends LicensePlugin {
  public SubscriptionLicensePlugin(String modulus) {
    super(modulus);
  }

  @Override
  public boolean calculateTicket(TicketPlan report, String key, DecodedLicense license) {
    report.addEntry(key, GENERATION, formatDate(license.generationDate));
    report.addEntry(key, LICENSED_TO, license.licensee);
    StringBuilder v = new StringBuilder();
    if (license.majorVersion != 0 || license.minorVersion != 0) {
      v.append(license.majorVersion).append(".").append(license.minorVersion);
    }
    if (license.edition != null) {
      if (0 < v.length()) {
        v.append(" ");
      }
      v.append(license.edition);
    }
    report.addEntry(key, VERSION_ISSUED, v.toString());
    
    Date subscriptionEndDate = getSubscriptionEndDate(license);

    if (subscriptionEndDate != null) {
      String editionBit = "";
      if (license.edition != null) {
        editionBit = license.edition + " edition ";
      }
      v = new StringBuilder();
      v.append("Any verison ").append(editionBit).append("issued prior to ").append(formatDate(subscriptionEndDate));
      report.addEntry(key, VERSION_SUITS, v.toString());
      if (DateUtil.now().before(subscriptionEndDate)) {
        report.addEntry(key, SUBSCRIPTION, "Valid until " + formatDate(subscriptionEndDate));
        TicketDescriptor ticket = createTicket(key, license);
        addLicensee(ticket, key, license);
        report.addTicket(ticket);
        addExpirationInfo(key, license, report);
        return true;
      }
      report.addEntry(key, SUBSCRIPTION, "Expired on " + formatDate(subscriptionEndDate));
    } else {
      report.addEntry(key, SUBSCRIPTION, "No subscription");
    }
    if (!addExpirationInfo(key, license, report)) {
      return false;
    }
    TicketDescriptor ticket = createTicket(key, license);
    addLicensee(ticket, key, license);
    report.addTicket(ticket);

    return true;
  }

  private Date toDate(VersionEdition version) {
    int code = version.code;
    return new Date(code / 10000 - 1900, code % 10000 / 100 - 1, code % 100);
  }

  private Date getSubscriptionEndDate(DecodedLicense license) {
    Date subscriptionEndDate = license.subscriptionEndDate;
    if (subscriptionEndDate == null) {
      subscriptionEndDate = computeSubscriptionEndDate(license.majorVersion,
          license.minorVersion,
          license.generationDate);
    }
    return subscriptionEndDate;
  }

  /**
   * Encodes the subscription end date as the ticket version (yyyymmdd)
   */
  @Override
  protected TicketDescriptor createTicket(String key, DecodedLicense license) {
    Date subscriptionEndDate = getSubscriptionEndDate(license);
    if (subscriptionEndDate == null) {
      return super.createTicket(key, license);
    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(subscriptionEndDate);
    int version = cal.get(Calendar.YEAR) * 10000
        + (cal.get(Calendar.MONTH) + 1) * 100
        + cal.get(Calendar.DATE);
    return new TicketDescriptor(version, key, license.edition);
  }

  /**
   * For keys that do not have explicit end date set
   */
  protected abstract Date computeSubscriptionEndDate(int majorVersion,
                                                     int minorVersion,
                                                     Date generationDate);

  public static final String SUBSCRIPTION = "Subscription";
}
