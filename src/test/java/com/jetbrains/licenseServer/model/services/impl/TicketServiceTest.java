package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.ServerTestCase;
import com.jetbrains.licenseServer.TransactionalClientService;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.HistoryEntryDao;
import com.jetbrains.licenseServer.model.services.ReportRecordDao;
import com.jetbrains.licenseServer.model.services.TicketDao;
import com.jetbrains.licenseServer.model.services.TicketService;
import com.jetbrains.licenseServer.openapi.requests.ObtainTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ReleaseTicketRequest;
import com.jetbrains.licenseServer.util.LogUtil;
import com.jetbrains.licenseServer.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TicketServiceTest extends ServerTestCase {
  private final TicketService ticketService = bean(TicketService.class);
  private final TransactionalClientService clientService = bean(TransactionalClientService.class);

  private String obtain(UUID family, String machineId) {
    ObtainTicketRequest request = new ObtainTicketRequest();
    request.setSalt(1);
    request.setProductFamilyId(family.toString());
    request.setMachineId(machineId);
    request.setVersionNumber(5000);
    return clientService.tryObtainTicket(request).getTicketId();
  }

  private void release(UUID family, String machineId, String ticketId) {
    ReleaseTicketRequest request = new ReleaseTicketRequest();
    request.setSalt(1);
    request.setProductFamilyId(family.toString());
    request.setMachineId(machineId);
    request.setTicketId(ticketId);
    clientService.tryReleaseTicket(request);
  }

  private static Ticket saveIssuedTicket(UUID family, long revokeTime) {
    Ticket ticket = new Ticket(family.toString(), 5000);
    ticket.setAcquireCount(1);
    ticket.setMachineId("m1");
    ticket.setRevokeTime(revokeTime);
    bean(TicketDao.class).save(ticket);
    return ticket;
  }

  @Test
  public void regenerationRemovesTicketsThatNoKeyBacks() {
    saveTicket(Products.DOTTRACE, 5000, "Professional");
    ticketService.updateTickets(family(Products.DOTTRACE));
    assertTrue(bean(TicketDao.class).findByProductFamily(family(Products.DOTTRACE)).isEmpty());
  }

  @Test
  public void clonesAFreeUnlimitedTicketForARequest() {
    Ticket unlimited = saveTicket(Products.APPCODE, 5000, null);
    unlimited.setUnlimited(true);
    bean(TicketDao.class).update(unlimited);

    String first = obtain(Products.APPCODE, "m1");
    String second = obtain(Products.APPCODE, "m2");
    assertFalse(first.equals(String.valueOf(unlimited.getId())));
    assertFalse(first.equals(second));
    assertTrue(bean(TicketDao.class).findById(Long.parseLong(first)).isDeleteOnFree());
    assertEquals(Integer.MAX_VALUE, ticketService.countTickets(family(Products.APPCODE)).freeTickets);

    release(Products.APPCODE, "m1", first);
    assertNull(bean(TicketDao.class).findById(Long.parseLong(first)));
    assertTrue(reload(unlimited).isFree());
  }

  @Test
  public void revokesTimedOutTicketsAndTicketsById() {
    Ticket timedOut = saveIssuedTicket(Products.PHPSTORM, System.currentTimeMillis() - 1000);
    Ticket current = saveIssuedTicket(Products.PHPSTORM, System.currentTimeMillis() + 60000);
    saveTicket(Products.PHPSTORM, 5000, null);
    TicketService.TicketCountResult count = ticketService.countTickets(family(Products.PHPSTORM));
    assertEquals(3, count.ticketCount);
    assertEquals(1, count.freeTickets);
    assertEquals(2, count.issuedTickets);

    ticketService.revokeTicketsByTimeout();
    assertTrue(reload(timedOut).isFree());
    assertNull(reload(timedOut).getMachineId());
    assertFalse(reload(current).isFree());

    ticketService.revokeTicketById((int) current.getId());
    assertTrue(reload(current).isFree());
    try {
      ticketService.revokeTicketById(-1);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Ticket not found", e.getMessage());
    }
  }

  @Test
  public void historyEntryIsWrittenOnIssueAndClosedOnRelease() {
    Ticket ticket = saveTicket(Products.CLION, 5000, null);
    String ticketId = obtain(Products.CLION, "m1");
    assertNotNull(bean(HistoryEntryDao.class).findHistoryEntryToClose(reload(ticket)));

    Ticket issued = reload(ticket);
    final List<String> warnings = new ArrayList<String>();
    AppenderSkeleton appender = new AppenderSkeleton() {
      protected void append(LoggingEvent event) {
        if (event.getLevel() == Level.WARN) warnings.add(event.getRenderedMessage());
      }

      public void close() {
      }

      public boolean requiresLayout() {
        return false;
      }
    };
    Logger familyLog = LogUtil.getLogger(Products.CLION.toString());
    familyLog.addAppender(appender);
    try {
      release(Products.CLION, "m1", ticketId);
    } finally {
      familyLog.removeAppender(appender);
    }
    assertNull(bean(HistoryEntryDao.class).findHistoryEntryToClose(issued));
    assertEquals(Collections.<String>emptyList(), warnings); // the entry is closed once, not looked for again
  }

  @Test
  public void usageReportRecordsIssuedTicketsToday() {
    saveTicket(Products.DBIDE, 5000, null);
    saveTicket(Products.DBIDE, 5000, null);
    obtain(Products.DBIDE, "m1");
    obtain(Products.DBIDE, "m2");

    ticketService.updateUsageReport(family(Products.DBIDE));
    assertEquals(Integer.valueOf(2), bean(ReportRecordDao.class).getTodaysRecord(family(Products.DBIDE)).getData().get(Pair.create(5000, (String) null)));
  }
}
