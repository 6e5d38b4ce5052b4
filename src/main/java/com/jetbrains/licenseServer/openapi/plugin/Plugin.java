package com.jetbrains.licenseServer.openapi.plugin;

import java.util.Set;
import java.util.UUID;

/**
 * Computes the tickets of one product family from its licence keys
 */
public interface Plugin {
  String getProductFamilyName();

  UUID getProductFamilyId();

  void calculateTickets(TicketPlan plan, Set<KeyUser> keyUsers);

  ValidationResult validateLicenseKey(KeyUser keyUser);

  /**
   * @return true if a ticket of edition covers a request for tested edition
   */
  boolean impliesEdition(String edition, String testedEdition);
}
