package com.jetbrains.licenseServer.openapi.responses;

import com.jetbrains.licenseServer.openapi.requests.AbstractRequest;

import java.io.Serializable;

public class ObtainPermanentTicketGroupResponse implements Serializable {
  private final ResponseCode responseCode;
  private final String message;
  private final long salt;
  private final ObtainedTicket[] tickets;

  public ObtainPermanentTicketGroupResponse(ResponseCode responseCode, String message, long salt, ObtainedTicket[] tickets) {
    this.responseCode = responseCode;
    this.message = message;
    this.salt = salt;
    this.tickets = tickets;
  }

  public static ObtainPermanentTicketGroupResponse error(String message, AbstractRequest<?> request) {
    return new ObtainPermanentTicketGroupResponse(ResponseCode.ERROR, message, request.getSalt(), new ObtainedTicket[0]);
  }

  public ResponseCode getResponseCode() {
    return responseCode;
  }

  public String getMessage() {
    return message;
  }

  public long getSalt() {
    return salt;
  }

  public ObtainedTicket[] getTickets() {
    return tickets;
  }
}
