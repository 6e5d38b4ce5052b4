package com.jetbrains.licenseServer.openapi.requests;

public abstract class AbstractObtainTicketRequest<R> extends AbstractRequest<R> {
  private int versionNumber;
  private int buildDate;
  private String edition;

  public int getVersionNumber() {
    return versionNumber;
  }

  public void setVersionNumber(int versionNumber) {
    this.versionNumber = versionNumber;
  }

  public int getBuildDate() {
    return buildDate;
  }

  public void setBuildDate(int buildDate) {
    this.buildDate = buildDate;
  }

  public String getEdition() {
    return edition;
  }

  public void setEdition(String edition) {
    this.edition = edition;
  }
}
