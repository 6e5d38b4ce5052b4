package com.jetbrains.licenseServer.openapi.requests;

import com.jetbrains.licenseServer.openapi.responses.ReleaseTicketResponse;

public class ReleaseTicketRequest extends AbstractRequest<ReleaseTicketResponse> {
  private String ticketId;

  public String getTicketId() {
    return ticketId;
  }

  public void setTicketId(String ticketId) {
    this.ticketId = ticketId;
  }
}
