package com.jetbrains.licenseServer.openapi.responses;

import com.jetbrains.licenseServer.openapi.requests.AbstractRequest;

import java.io.Serializable;

public class ObtainTicketResponse implements Serializable {
  private final String ticketId;
  private final ResponseCode responseCode;
  private final String ticketProperties;
  private final String message;
  private final long salt;
  private long prolongationPeriod;

  public ObtainTicketResponse(String ticketId, ResponseCode responseCode, String ticketProperties, String message, long salt) {
    this.ticketId = ticketId;
    this.responseCode = responseCode;
    this.ticketProperties = ticketProperties;
    this.message = message;
    this.salt = salt;
  }

  public static ObtainTicketResponse error(String message, AbstractRequest<?> request) {
    return new ObtainTicketResponse(null, ResponseCode.ERROR, null, message, request.getSalt());
  }

  public String getTicketId() {
    return ticketId;
  }

  public ResponseCode getResponseCode() {
    return responseCode;
  }

  public String getTicketProperties() {
    return ticketProperties;
  }

  public String getMessage() {
    return message;
  }

  public long getSalt() {
    return salt;
  }

  /**
   * @return milliseconds after which the client prolongs the ticket
   */
  public long getProlongationPeriod() {
    return prolongationPeriod;
  }

  public void setProlongationPeriod(long prolongationPeriod) {
    this.prolongationPeriod = prolongationPeriod;
  }
}
