package com.jetbrains.licenseServer.plugins.resharper;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.base.ProductFamily2;
import app.license.validation.LicenseInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * ReSharper product family
 *
 */
public class ReSharperProductFamily extends ProductFamily2 {
  public static final String FULL_EDITION = "Full";
  public static final String CSHARP_EDITION = "C#";
  public static final String VB_EDITION = "VB";
  public static final String ULTIMATE_EDITION = "Ultimate";

  private static final Set<String> KNOWN_EDITIONS =
      new HashSet<String>(Arrays.asList(ULTIMATE_EDITION,
          FULL_EDITION,
          CSHARP_EDITION,
          VB_EDITION));

  public ReSharperProductFamily() {
    getPlugins().add(new ReSharperSubscriptionPlugin());
    getPlugins().add(new LegacyReSharperPlugin());
    getPlugins().add(new FullEditionPlugin());
    getPlugins().add(new CSharpEditionPlugin());
    getPlugins().add(new VbEditionPlugin());
  }

  public String getProductFamilyName() {
    return "ReSharper";
  }

  public UUID getProductFamilyId() {
    return Products.RESHARPER;
  }

  public boolean impliesEdition(String edition, String impliedEdition) {
    if (edition == null || impliedEdition == null) {
      return edition == impliedEdition;
    }
    if (edition.equals(ULTIMATE_EDITION)) {
      return true;
    }
    if (edition.equals(FULL_EDITION)) {
      return impliedEdition.equals(CSHARP_EDITION) ||
             impliedEdition.equals(VB_EDITION) ||
             impliedEdition.equals(FULL_EDITION);
    }
    return edition.equals(impliedEdition);
  }

  protected Set<String> getKnownEditions() {
    return KNOWN_EDITIONS;
  }

  @Override
  protected LicenseInfo upgradeTicket(LicenseInfo info) {
    // R#3 keys generated after the cutoff date are treated as R#4
    if (info.getVersion() / 1000 == 3 && CutoffLicensePlugin.isAfterCutoff(info.getGenerationDate())) {
      return new LicenseInfo(
          info.getCustomerId(),
          info.getEdition(),
          info.getExpirationDate(),
          info.getGenerationDate(),
          info.getProductId(),
          info.getLicensee(),
          4000,
          -1);
    }
    return info;
  }
}
