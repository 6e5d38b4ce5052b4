package com.jetbrains.licenseServer.plugins.dottrace;

import com.brabelio.crypto.DateUtil;
import com.brabelio.crypto.LicenseBase;
import com.brabelio.crypto.LicenseException;
import app.license.validation.LicenseDecoder;
import app.license.validation.LicenseValidator;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;
import com.jetbrains.licenseServer.plugins.base.ProductFamily2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class DotTracePlugin extends ProductFamily2 {

  public static final String STANDARD = "Standard";
  public static final String PROFESSIONAL = "Professional";

  private static final Set<String> knownEditions = new HashSet<String>(Arrays.asList(PROFESSIONAL, STANDARD));

  public DotTracePlugin() {
    getPlugins().add(new ProfessionalUpgradePlugin());
    getPlugins().add(new DotTraceStandalonePlugin());
    getPlugins().add(new DotTraceEditionPlugin());
  }

  @Override
  public String getProductFamilyName() {
    return "dotTrace";
  }

  @Override
  public UUID getProductFamilyId() {
    return Products.DOTTRACE;
  }

  @Override
  protected Set<String> getKnownEditions() {
    return knownEditions;
  }

  @Override
  public boolean impliesEdition(String targetEdition, String testedEdition) {
    targetEdition = targetEdition == null ? "" : targetEdition;
    testedEdition = testedEdition == null ? "" : testedEdition;
    return targetEdition.equals(PROFESSIONAL) ||
           targetEdition.equals(testedEdition);
  }

  // license type 0 is commercial, 7 is floating
  @Override
  protected ValidationResult checkLicenseType(LicenseBase details) {
    if (details.majorVersion >= 6 && details.licenseType != 0)
      return new ValidationResult(false, "Only commercial licenses are qualified to be used with License Server");

    if (details.majorVersion == 5) {
      Date date = DateUtil.of(2014, 3, 1);
      DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
      String message = "Only commercial licenses issued after " + format.format(date) + " and floating licenses to version 5 are qualified to be used with License Server";

      if (details.licenseType == 0) {
        if (details.generationDate.before(date))
          return new ValidationResult(false, message);
      } else if (details.licenseType != 7)
        return new ValidationResult(false, message);
    }

    if (details.majorVersion < 5 && details.licenseType != 7) {
      return new ValidationResult(false, "Only floating licenses to version up to 4 are qualified to be used with License Server");
    }

    return new ValidationResult(true, null);
  }

  @Override
  public ValidationResult validateLicenseKey(KeyUser licenseEntry) {
    if (LicenseValidator.looksLikeKey(licenseEntry)) {
      Set<String> editions = getKnownEditions();
      try {
        // keys of product codes below 4000 are checked without editions
        if (new LicenseDecoder().decodeLicense(licenseEntry.key).getProductCode() < 4000)
          editions = null;
      } catch (LicenseException ignored) {
      }
      return LicenseValidator.checkLicense(licenseEntry, getProductFamilyId(), editions);
    }
    return super.validateLicenseKey(licenseEntry);
  }

}
