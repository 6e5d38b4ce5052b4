package com.jetbrains.licenseServer.openapi.responses;

import java.io.Serializable;

/**
 * One permanent ticket of a group response
 */
public class ObtainedTicket implements Serializable {
  private final String ticketId;
  private final String productFamilyId;
  private final String version;
  private final String edition;
  private final String ticketProperties;

  public ObtainedTicket(String ticketId, String productFamilyId, String version, String edition, String ticketProperties) {
    this.ticketId = ticketId;
    this.productFamilyId = productFamilyId;
    this.version = version;
    this.edition = edition;
    this.ticketProperties = ticketProperties;
  }

  public String getTicketId() {
    return ticketId;
  }

  public String getProductFamilyId() {
    return productFamilyId;
  }

  public String getVersion() {
    return version;
  }

  public String getEdition() {
    return edition;
  }

  public String getTicketProperties() {
    return ticketProperties;
  }
}
