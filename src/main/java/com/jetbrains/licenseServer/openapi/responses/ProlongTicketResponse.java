package com.jetbrains.licenseServer.openapi.responses;

import com.jetbrains.licenseServer.openapi.requests.AbstractRequest;

import java.io.Serializable;

public class ProlongTicketResponse implements Serializable {
  private final String ticketId;
  private final ResponseCode responseCode;
  private final String message;
  private final long salt;

  public ProlongTicketResponse(String ticketId, ResponseCode responseCode, String message, long salt) {
    this.ticketId = ticketId;
    this.responseCode = responseCode;
    this.message = message;
    this.salt = salt;
  }

  public static ProlongTicketResponse error(String message, AbstractRequest<?> request) {
    return new ProlongTicketResponse(null, ResponseCode.ERROR, message, request.getSalt());
  }

  public String getTicketId() {
    return ticketId;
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
}
