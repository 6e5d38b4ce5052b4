package com.jetbrains.licenseServer.plugins.common;

import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.core.MaintenanceCalculator;
import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;
import app.license.validation.LicenseValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class AbstractLicensePlugin implements Plugin {

  private static final Pattern KEY_PATTERN = Pattern.compile("^\\d{5}\\-\\d{8}");

  public void calculateTickets(TicketPlan report, Set<KeyUser> licenseEntries) {
    Set<VersionEdition> entitlements = new HashSet<VersionEdition>();

    List<KeyUser> otherEntries = new ArrayList<KeyUser>();

    for (KeyUser e : licenseEntries) {
      if (isValidTicketKey(e)) {
        TicketDescriptor ticket = LicenseValidator.createTicket(report, e, entitlements);
        if (ticket != null)
          ticket.put("licenseType", String.valueOf(0));
      }
      else {
        otherEntries.add(e);
      }
    }

    for (KeyUser licenseEntry : otherEntries) {
      try {
        calculateTicket(report, licenseEntry.licensee, licenseEntry.key, entitlements);
      }
      catch (LicenseException e) {
        throw new RuntimeException("License key, which doesn't pass validation passed to calc tickets", e);
      }
    }
  }

  private void calculateTicket(TicketPlan report, String code, String key, Set<VersionEdition> usedEntitlements) throws LicenseException {
    boolean addKey = true;
    LicenseData licenseData = parseLicense(code, key);

    int majorVersion = licenseData.majorVersion;
    int productCode = MaintenanceCalculator.codeFor(licenseData.maintenanceDue);

    VersionEdition entitlement = new VersionEdition(productCode, null);
    for (VersionEdition superceeding : usedEntitlements) {
      if (superceeding.isCompatibleWith(entitlement, this)) {
        addKey = false;
        report.addEntry(key, "", "Superceeded by unlimited key");
      }
    }
    if (addKey && licenseData.expiration != null) {
      if (licenseData.expiration.before(new Date())) {
        report.addEntry(key, "Expiration", "Expired (" + licenseData.expiration.toString() + ")");
        addKey = false;
      }
      else {
        report.addEntry(key, "Expiration", licenseData.expiration.toString());
      }
    }

    if (addKey) {
      TicketDescriptor ticket = new TicketDescriptor(productCode, key);
      ticket.put("licensee", licenseData.licensee);
      ticket.put("licenseType", String.valueOf(licenseData.licenseType));
      ticket.put("maintenanceDue", String.valueOf(licenseData.maintenanceDue));

      report.addTicket(ticket);
    }

    report.addEntry(key, "Version", majorVersion + "." + licenseData.minorVersion);
    report.addEntry(key, "Licensed To", licenseData.licensee);
    report.addEntry(key, "Generated", licenseData.generated.toString());
    report.addEntry(key, "Maintenance Due", licenseData.maintenanceDue.toString());
  }


  protected abstract LicenseData parseLicense(String code, String key) throws LicenseException;

  public ValidationResult validateLicenseKey(KeyUser licenseEntry) {
    ValidationResult res = validateKey(licenseEntry);
    if (res.isValid())
      return res;
    return LicenseValidator.checkLicense(licenseEntry, getProductFamilyId(), null);
  }

  private boolean isValidTicketKey(KeyUser entry) {
    String key = entry.key;
    return !KEY_PATTERN.matcher(key).find() &&
           LicenseValidator.checkLicense(entry, getProductFamilyId(), null).isValid();
  }

  private ValidationResult validateKey(KeyUser entry) {
    try {
      parseLicense(entry.licensee, entry.key);
      return new ValidationResult(true, null);
    } catch (LicenseException e) {
    }
    return new ValidationResult(false, "License key is invalid");
  }

  public boolean impliesEdition(String targetEdition, String testedEdition) {
    throw new UnsupportedOperationException("Product editions are not supported by " + getProductFamilyName() + " Plugin");
  }

}
