// Stand-in for the maker's licence validation library, which cannot be had. A licence server's
// stand-in always refuses: it recognises no key and issues no ticket.
package app.license.validation;

import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;

import java.util.Set;
import java.util.UUID;

public class LicenseValidator {
  public static final String REFUSED = "License key is not recognised by the validation library";

  public static boolean looksLikeKey(KeyUser keyUser) {
    return false;
  }

  public static ValidationResult checkLicense(KeyUser keyUser, UUID productFamilyId, Set<String> editions) {
    return new ValidationResult(false, REFUSED);
  }

  public static TicketDescriptor createTicket(TicketPlan plan, KeyUser keyUser, Set<VersionEdition> unlimited) {
    return null;
  }

  public static LicenseInfo parseLicense(KeyUser keyUser) {
    return null;
  }

  public static void buildTicket(LicenseInfo info, TicketPlan plan, KeyUser keyUser, Set<VersionEdition> unlimited) {
    plan.addEntry(keyUser.key, "", REFUSED);
  }
}
