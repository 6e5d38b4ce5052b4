package com.jetbrains.licenseServer.plugins.base;

import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;
import app.license.validation.LicenseInfo;
import app.license.validation.LicenseValidator;
import com.brabelio.crypto.LicenseBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class ProductFamily2 implements Plugin {
  protected List<LicensePlugin> plugins = new ArrayList<LicensePlugin>();

  protected List<LicensePlugin> getPlugins() {
    return plugins;
  }

  public void calculateTickets(TicketPlan report, Set<KeyUser> keys) {
    // Process keys recognized by the validator first
    Set<VersionEdition> unlimitedKeys = new HashSet<VersionEdition>();
    for (KeyUser key : keys) {
      if (!LicenseValidator.looksLikeKey(key)) continue;
      LicenseInfo result = LicenseValidator.parseLicense(key);
      if (result == null) continue;
      LicenseValidator.buildTicket(upgradeTicket(result), report, key, unlimitedKeys);
    }

    // Process the remaining keys with the plugins
    NEXT_KEY:
    for (KeyUser key : keys) {
      if (LicenseValidator.looksLikeKey(key)) {
        continue;
      }

      for (LicensePlugin plugin : getPlugins()) {
        DecodedLicense license = plugin.decodeLicense(key.licensee, key.key);
        if (license == null) {
          continue;
        }
        VersionEdition keyVersion = new VersionEdition(
            license.majorVersion * 1000 + license.minorVersion,
            license.edition);
        for (VersionEdition unlimited : unlimitedKeys) {
          if (unlimited.isCompatibleWith(keyVersion, this)) {
            report.addEntry(key.key, "", "Superceeded by unlimited key");
            continue NEXT_KEY;
          }
        }
        plugin.calculateTicket(report, key.key, license);
        break;
      }
    }
  }

  /**
   * Hook to adjust license info parsed by the validator before its ticket is built
   */
  protected LicenseInfo upgradeTicket(LicenseInfo result) {
    return result;
  }

  public ValidationResult validateLicenseKey(KeyUser key) {
    if (LicenseValidator.looksLikeKey(key)) {
      // Validator key: check it against the known editions
      return LicenseValidator.checkLicense(key, getProductFamilyId(), getKnownEditions());
    }
    for (LicensePlugin plugin : getPlugins()) {
      DecodedLicense license = plugin.decodeLicense(key.licensee, key.key);
      if (license != null) {
        return checkLicenseType(license);
      }
    }
    return new ValidationResult(false, "License key is invalid");
  }

  protected ValidationResult checkLicenseType(LicenseBase license) {
    if (license.licenseType == 4) {
      return new ValidationResult(false, "Personal license doesn't qualify to be used with License Server");
    }
    return new ValidationResult(true, null);
  }

  public abstract String getProductFamilyName();

  public abstract UUID getProductFamilyId();

  public abstract boolean impliesEdition(String left, String right);

  protected abstract Set<String> getKnownEditions();
}
