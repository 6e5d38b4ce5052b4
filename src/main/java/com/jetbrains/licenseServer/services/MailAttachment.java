package com.jetbrains.licenseServer.services;

public class MailAttachment {
  private final String name;
  private final String mimeType;
  private final byte[] content;

  public MailAttachment(String name, String mimeType, byte[] content) {
    this.name = name;
    this.mimeType = mimeType;
    this.content = content;
  }

  public String getName() {
    return name;
  }

  public String getMimeType() {
    return mimeType;
  }

  public byte[] getContent() {
    return content;
  }
}
