package com.jetbrains.licenseServer.openapi.requests;

import com.jetbrains.licenseServer.openapi.responses.ObtainPermanentTicketResponse;

public class ObtainPermanentTicketRequest extends AbstractObtainTicketRequest<ObtainPermanentTicketResponse> {
  private String email;
  private String activationCode;

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getActivationCode() {
    return activationCode;
  }

  public void setActivationCode(String activationCode) {
    this.activationCode = activationCode;
  }
}
