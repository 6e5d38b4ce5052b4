package com.jetbrains.licenseServer.services.impl;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jetbrains.licenseServer.ServerTestCase;
import com.jetbrains.licenseServer.model.entities.ReportRecord;
import com.jetbrains.licenseServer.model.services.OptionsService;
import com.jetbrains.licenseServer.services.EmailService;
import com.jetbrains.licenseServer.services.MailAttachment;
import com.jetbrains.licenseServer.util.Pair;
import com.jetbrains.licenseServer.util.UsageReport;

import java.sql.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.MailAuthenticationException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UsageReportMailTest extends ServerTestCase {
  private final GreenMail smtpServer = new GreenMail(ServerSetupTest.SMTP);

  @Before
  public void startSmtpServer() {
    smtpServer.start();
    bean(OptionsService.class).setOption("smtp_server", "localhost");
    bean(OptionsService.class).setOption("smtp_server_port", String.valueOf(ServerSetupTest.SMTP.getPort()));
  }

  @After
  public void stopSmtpServer() {
    smtpServer.stop();
  }

  private static String usageReportXml() {
    Map<Pair<Integer, String>, Integer> counts = new HashMap<Pair<Integer, String>, Integer>();
    counts.put(Pair.create(5000, "Full"), 3);
    ReportRecord record = new ReportRecord();
    record.setDate(Date.valueOf("2026-11-03"));
    record.setData(counts);
    return new UsageReport(Collections.singletonList(record), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30")).toXml();
  }

  @Test
  public void usageReportListsCountsPerDayVersionAndEdition() {
    String xml = usageReportXml();
    assertTrue(xml, xml.contains("<usageReport from=\"2026-11-01\" to=\"2026-11-30\">"));
    assertTrue(xml, xml.contains("<day date=\"2026-11-03\">\n    <tickets version=\"5000\" edition=\"Full\" count=\"3\"/>\n  </day>"));
  }

  @Test
  public void sendsMailWithAndWithoutAttachment() throws Exception {
    EmailService emailService = bean(EmailService.class);
    emailService.sendEmail("admin@example.com", "server@example.com", "Plain", "No report", null);
    emailService.sendEmail("admin@example.com", "server@example.com", "Monthly", "Report attached",
        new MailAttachment("monthlyUsageReport-IDEA.xml", "text/xml", usageReportXml().getBytes("utf-8")));
    // the usage report job passes no sender when from_email is not set
    emailService.sendEmail("admin@example.com", null, "Quarterly", "Report attached",
        new MailAttachment("quarterlyUsageReport-IDEA.xml", "text/xml", usageReportXml().getBytes("utf-8")));

    MimeMessage[] messages = smtpServer.getReceivedMessages();
    assertEquals(3, messages.length);
    assertEquals("Plain", messages[0].getSubject());
    assertEquals("No report", GreenMailUtil.getBody(messages[0]));
    MimeMultipart parts = (MimeMultipart) messages[1].getContent();
    assertEquals("monthlyUsageReport-IDEA.xml", parts.getBodyPart(1).getFileName());
    assertEquals(usageReportXml().trim(), GreenMailUtil.getBody(parts.getBodyPart(1)).replace("\r\n", "\n"));
  }

  @Test
  public void logsInOnlyWhileALoginIsSet() throws Exception {
    smtpServer.setUser("john@example.com", "john", "secret");
    OptionsService options = bean(OptionsService.class);
    options.setOption("smtp_server_login", "john");
    options.setOption("smtp_server_password", "wrong");
    try {
      bean(EmailService.class).sendEmail("admin@example.com", "server@example.com", "Refused", "", null);
      fail();
    } catch (MailAuthenticationException expected) {
    }

    options.setOption("smtp_server_login", "");
    bean(EmailService.class).sendEmail("admin@example.com", "server@example.com", "Sent", "", null);
    assertEquals("Sent", smtpServer.getReceivedMessages()[0].getSubject());
  }
}
