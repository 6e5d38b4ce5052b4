/*
 * Sends a single email through a shared JavaMailSenderImpl. On every call it first reconfigures
 * the sender's host, port, authentication and SSL socket factory from the stored options, then
 * builds either a plain message or a multipart UTF-8 message with one attachment. The sender and
 * its session properties are rewritten on each call and shared between calls, which is why
 * sendEmail is synchronized. Both collaborators come in through setters and must be set before the
 * first send.
 */
package com.jetbrains.licenseServer.services.impl;

import com.jetbrains.licenseServer.model.services.OptionsService;
import com.jetbrains.licenseServer.services.EmailService;
import com.jetbrains.licenseServer.services.MailAttachment;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.springframework.mail.MailMessage;
import org.springframework.mail.MailPreparationException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMailMessage;
import org.springframework.mail.javamail.MimeMessageHelper;

public class EmailServiceImpl implements EmailService {

    private JavaMailSenderImpl mailSender;
    private OptionsService optionsService;

    public void setMailSender(JavaMailSenderImpl mailSender) {
        this.mailSender = mailSender;
    }

    public void setOptionsService(OptionsService optionsService) {
        this.optionsService = optionsService;
    }

    @Override
    public synchronized void sendEmail(final String to, final String from, final String subject, final String content, MailAttachment attachment) {
        // The host option has no default. The assertion below rejects a missing host only when
        // assertions are enabled.
        String smtpServer = optionsService.getOption("smtp_server", null);
        int smtpServerPort = 25;
        try {
            // A port option that is not a number is ignored and the default stays. For example,
            // "abc" throws NumberFormatException, which is caught, so the port stays 25.
            smtpServerPort = Integer.parseInt(optionsService.getOption("smtp_server_port", Integer.toString(smtpServerPort)));
        } catch (NumberFormatException ex) {
                // just ignore it
        }

        assert to != null;
        assert smtpServer != null;
        try {
            mailSender.setHost(smtpServer);
            // Port 25 is stored as -1, the value JavaMailSenderImpl treats as the protocol's
            // default port.
            if (smtpServerPort == 25) {
                mailSender.setPort(-1);
            } else {
                mailSender.setPort(smtpServerPort);
            }

            String login = optionsService.getOption("smtp_server_login", "");
            // With no login, authentication is switched off and the username and password are
            // cleared, so credentials from an earlier call do not linger on the shared sender.
            if (login != null && login.length() > 0) {
                mailSender.getSession().getProperties().setProperty("mail.smtp.auth", "true");
                mailSender.setUsername(login);
                mailSender.setPassword(optionsService.getOption("smtp_server_password", ""));
            } else {
                mailSender.getSession().getProperties().setProperty("mail.smtp.auth", "false");
                mailSender.setUsername(null);
                mailSender.setPassword(null);
            }

            // Boolean.valueOf is true only for "true" in any letter case. Any other value turns
            // SSL off and removes a socket factory left by an earlier call.
            if (Boolean.valueOf(optionsService.getOption("smtp_server_ssl_required", "false"))) {
                mailSender.getSession().getProperties().put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            } else {
                mailSender.getSession().getProperties().remove("mail.smtp.socketFactory.class");
            }

            // protocol debug output would expose the SMTP credentials
            mailSender.getSession().setDebug(false);

            MailMessage mailMessage;
            // A plain SimpleMailMessage is enough without an attachment. An attachment needs a
            // multipart MimeMessage built on the sender's configured session.
            if (attachment == null) {
                mailMessage = new SimpleMailMessage();
            } else {
                MimeMessage mimeMessage = new MimeMessage(mailSender.getSession());
                mailMessage = new MimeMailMessage(new MimeMessageHelper(mimeMessage, true, "utf-8"));
            }

            mailMessage.setTo(to);
            // When from is null, the message gets no explicit sender address.
            if (from != null) {
                mailMessage.setFrom(from);
            }
            mailMessage.setSubject(subject);
            mailMessage.setText(content);

            if (attachment == null) {
                // Each cast matches the message type chosen above, because both branches test the
                // same attachment null check.
                mailSender.send((SimpleMailMessage)mailMessage);
            } else {
                MimeMailMessage mimeMailMessage = (MimeMailMessage) mailMessage;
                mimeMailMessage.getMimeMessageHelper().addAttachment(
                        attachment.getName(),
                        new ByteArrayDataSource(attachment.getContent(), attachment.getMimeType()));
                mailSender.send(mimeMailMessage.getMimeMessage());
            }
        } catch (MessagingException e) {
            // Errors raised while building the MIME message or adding the attachment surface as
            // Spring's unchecked MailPreparationException.
            throw new MailPreparationException(e);
        }
    }
}
