package com.jetbrains.licenseServer.openapi.responses;

import com.jetbrains.licenseServer.openapi.requests.AbstractRequest;

import java.io.Serializable;

public class ReleaseTicketResponse implements Serializable {
  private final ResponseCode responseCode;
  private final String message;
  private final long salt;

  public ReleaseTicketResponse(ResponseCode responseCode, String message, long salt) {
    this.responseCode = responseCode;
    this.message = message;
    this.salt = salt;
  }

  public static ReleaseTicketResponse error(String message, AbstractRequest<?> request) {
    return new ReleaseTicketResponse(ResponseCode.ERROR, message, request.getSalt());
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
