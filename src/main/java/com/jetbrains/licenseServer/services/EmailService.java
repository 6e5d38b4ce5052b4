package com.jetbrains.licenseServer.services;

public interface EmailService {
  /**
   * Sends a mail through the SMTP server set in the options; attachment may be null
   */
  void sendEmail(String to, String from, String subject, String content, MailAttachment attachment);
}
