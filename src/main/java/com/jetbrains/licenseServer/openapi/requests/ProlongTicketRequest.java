package com.jetbrains.licenseServer.openapi.requests;

import com.jetbrains.licenseServer.openapi.responses.ProlongTicketResponse;

public class ProlongTicketRequest extends AbstractRequest<ProlongTicketResponse> {
  private String ticketId;

  public String getTicketId() {
    return ticketId;
  }

  public void setTicketId(String ticketId) {
    this.ticketId = ticketId;
  }
}
