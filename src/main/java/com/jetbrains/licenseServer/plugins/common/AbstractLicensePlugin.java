package com.jetbrains.licenseServer.plugins.common;

import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.core.MaintenanceCalculator;
import com.jetbrains.licenseServer.openapi.plugin.LicenseEntitlement;
import com.jetbrains.licenseServer.openapi.plugin.LicenseEntry;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.Report;
import com.jetbrains.licenseServer.openapi.plugin.Ticket;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;
import app.license.validation.LicenseValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class AbstractLicensePlugin implements Plugin {

  private static final Pattern KEY_PATTERN = Pattern.compile("^\\d{5}\\-\\d{8}");

  public void calculateTickets(Report report, Set<LicenseEntry> licenseEntries) {
    Set<LicenseEntitlement> entitlements = new HashSet<LicenseEntitlement>();

    List<LicenseEntry> otherEntries = new ArrayList<LicenseEntry>();

    for (LicenseEntry e : licenseEntries) {
      if (isValidTicketKey(e)) {
        Ticket ticket = LicenseValidator.createTicket(report, e, entitlements);
        if (ticket != null)
          ticket.put("licenseType", String.valueOf(0));
      }
      else {
        otherEntries.add(e);
      }
    }

    for (LicenseEntry licenseEntry : otherEntries) {
      try {
        calculateTicket(report, licenseEntry.code, licenseEntry.key, entitlements);
      }
      catch (LicenseException e) {
        throw new RuntimeException("License key, which doesn't pass validation passed to calc tickets", e);
      }
    }
  }

  private void calculateTicket(Report report, String code, String key, Set<LicenseEntitlement> usedEntitlements) throws LicenseException {
    boolean addKey = true;
    LicenseData licenseData = parseLicense(code, key);

    int majorVersion = licenseData.majorVersion;
    int productCode = MaintenanceCalculator.codeFor(licenseData.maintenanceDue);

    LicenseEntitlement entitlement = new LicenseEntitlement(productCode, null);
    for (LicenseEntitlement superceeding : usedEntitlements) {
      if (superceeding.covers(entitlement, this)) {
        addKey = false;
        report.add(key, "", "Superceeded by unlimited key");
      }
    }
    if (addKey && licenseData.expiration != null) {
      if (licenseData.expiration.before(new Date())) {
        report.add(key, "Expiration", "Expired (" + licenseData.expiration.toString() + ")");
        addKey = false;
      }
      else {
        report.add(key, "Expiration", licenseData.expiration.toString());
      }
    }

    if (addKey) {
      Ticket ticket = new Ticket(productCode, key);
      ticket.put("licensee", licenseData.licensee);
      ticket.put("licenseType", String.valueOf(licenseData.licenseType));
      ticket.put("maintenanceDue", String.valueOf(licenseData.maintenanceDue));

      report.add(ticket);
    }

    report.add(key, "Version", majorVersion + "." + licenseData.minorVersion);
    report.add(key, "Licensed To", licenseData.licensee);
    report.add(key, "Generated", licenseData.generated.toString());
    report.add(key, "Maintenance Due", licenseData.maintenanceDue.toString());
  }


  protected abstract LicenseData parseLicense(String code, String key) throws LicenseException;

  public ValidationResult validateLicenseKey(LicenseEntry licenseEntry) {
    ValidationResult res = validateKey(licenseEntry);
    if (res.isValid())
      return res;
    return LicenseValidator.checkLicense(licenseEntry, getProductFamilyId(), null);
  }

  private boolean isValidTicketKey(LicenseEntry entry) {
    String key = entry.key;
    return !KEY_PATTERN.matcher(key).find() &&
           LicenseValidator.checkLicense(entry, getProductFamilyId(), null).isValid();
  }

  private ValidationResult validateKey(LicenseEntry entry) {
    try {
      parseLicense(entry.code, entry.key);
      return new ValidationResult(true, null);
    } catch (LicenseException e) {
    }
    return new ValidationResult(false, "License key is invalid");
  }

  public boolean impliesEdition(String targetEdition, String testedEdition) {
    throw new UnsupportedOperationException("Product editions are not supported by " + getProductFamilyName() + " Plugin");
  }

}
