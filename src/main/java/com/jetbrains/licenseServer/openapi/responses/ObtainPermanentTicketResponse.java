package com.jetbrains.licenseServer.openapi.responses;

import com.jetbrains.licenseServer.openapi.requests.AbstractRequest;

/**
 * A permanent ticket is kept until it is released, so its prolongation period stays unset
 */
public class ObtainPermanentTicketResponse extends ObtainTicketResponse {
  public ObtainPermanentTicketResponse(String ticketId, ResponseCode responseCode, String ticketProperties, String message, long salt) {
    super(ticketId, responseCode, ticketProperties, message, salt);
  }

  public static ObtainPermanentTicketResponse error(String message, AbstractRequest<?> request) {
    return new ObtainPermanentTicketResponse(null, ResponseCode.ERROR, null, message, request.getSalt());
  }
}
