package com.jetbrains.licenseServer.services.impl;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.ServerTestCase;
import com.jetbrains.licenseServer.TransactionalClientService;
import com.jetbrains.licenseServer.model.entities.PermanentTicketActivation;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.OptionsService;
import com.jetbrains.licenseServer.model.services.PermanentTicketActivationDao;
import com.jetbrains.licenseServer.model.services.PluginManager;
import com.jetbrains.licenseServer.openapi.ClientVerifier;
import com.jetbrains.licenseServer.openapi.requests.AbstractRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainPermanentTicketGroupRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainPermanentTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ProlongTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ReleaseTicketRequest;
import com.jetbrains.licenseServer.openapi.responses.ObtainPermanentTicketGroupResponse;
import com.jetbrains.licenseServer.openapi.responses.ObtainTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ProlongTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ResponseCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TransactionalClientServiceTest extends ServerTestCase {
  private final TransactionalClientService service = bean(TransactionalClientService.class);

  private static <R extends AbstractRequest<?>> R client(R request, UUID family, String machineId) {
    request.setSalt(42);
    request.setUserName("john");
    request.setHostName("host");
    request.setMachineId(machineId);
    request.setProductFamilyId(family == null ? null : family.toString());
    return request;
  }

  private static ObtainTicketRequest obtain(UUID family, String machineId, int version, String edition) {
    ObtainTicketRequest request = client(new ObtainTicketRequest(), family, machineId);
    request.setVersionNumber(version);
    request.setEdition(edition);
    return request;
  }

  private static ObtainPermanentTicketRequest obtainPermanent(UUID family, String code) {
    ObtainPermanentTicketRequest request = client(new ObtainPermanentTicketRequest(), family, "m1");
    request.setVersionNumber(5000);
    request.setEmail("john@example.com");
    request.setActivationCode(code);
    return request;
  }

  private static void allowPermanentTickets(UUID family, boolean allowed) {
    bean(OptionsService.class).setOption(family(family), "permanent_tickets", allowed);
    PermanentTicketActivation activation = new PermanentTicketActivation();
    activation.setProductFamilyId(family.toString());
    activation.setEmail("john@example.com");
    activation.setActivationCode("secret");
    bean(PermanentTicketActivationDao.class).save(activation);
  }

  @Test
  public void obtainsAFreeTicketForOneMachine() {
    Ticket ticket = saveTicket(Products.IDEA, 5000, null);

    ObtainTicketResponse response = service.tryObtainTicket(obtain(Products.IDEA, "m1", 5000, null));
    assertEquals(ResponseCode.OK, response.getResponseCode());
    assertEquals(String.valueOf(ticket.getId()), response.getTicketId());
    assertEquals(42, response.getSalt());
    Ticket issued = reload(ticket);
    assertEquals("m1", issued.getMachineId());
    assertEquals("john@host", issued.getRequestorName());
    assertEquals(1, issued.getAcquireCount());
    assertTrue(issued.getRevokeTime() > System.currentTimeMillis());

    assertEquals("No free ticket available", service.tryObtainTicket(obtain(Products.IDEA, "m2", 5000, null)).getMessage());
    ObtainTicketRequest noSalt = obtain(Products.IDEA, "m2", 5000, null);
    noSalt.setSalt(0);
    assertEquals("Salt not specified", service.tryObtainTicket(noSalt).getMessage());
  }

  @Test
  public void refusesRequestsItCannotServe() {
    assertEquals("Product family not found", service.tryObtainTicket(obtain(UUID.randomUUID(), "m1", 5000, null)).getMessage());
    assertEquals("Machine ID not specified", service.tryObtainTicket(obtain(Products.IDEA, null, 5000, null)).getMessage());
    assertEquals("Neither product version nor product build date is specified",
        service.tryObtainTicket(obtain(Products.IDEA, "m1", 0, null)).getMessage());
    saveTicket(Products.IDEA, 4000, null);
    assertEquals("No free ticket available", service.tryObtainTicket(obtain(Products.IDEA, "m1", 5000, null)).getMessage());
  }

  @Test
  public void prolongsAnIssuedTicket() throws InterruptedException {
    Ticket ticket = saveTicket(Products.IDEA, 5000, null);
    service.tryObtainTicket(obtain(Products.IDEA, "m1", 5000, null));
    long revokeTime = reload(ticket).getRevokeTime();
    Thread.sleep(5);

    ProlongTicketRequest request = client(new ProlongTicketRequest(), Products.IDEA, "m1");
    request.setTicketId(String.valueOf(ticket.getId()));
    ProlongTicketResponse response = service.tryProlongTicket(request);
    assertEquals(ResponseCode.OK, response.getResponseCode());
    assertTrue(reload(ticket).getRevokeTime() > revokeTime);

    request.setMachineId("m2");
    assertEquals("Ticket not found", service.tryProlongTicket(request).getMessage());
  }

  @Test
  public void releasedTicketIsFreeAgain() {
    Ticket ticket = saveTicket(Products.IDEA, 5000, null);
    service.tryObtainTicket(obtain(Products.IDEA, "m1", 5000, null));

    ReleaseTicketRequest request = client(new ReleaseTicketRequest(), Products.IDEA, "m1");
    request.setTicketId(String.valueOf(ticket.getId()));
    assertEquals(ResponseCode.OK, service.tryReleaseTicket(request).getResponseCode());
    assertTrue(reload(ticket).isFree());
    assertEquals(ResponseCode.OK, service.tryObtainTicket(obtain(Products.IDEA, "m2", 5000, null)).getResponseCode());
  }

  @Test
  public void obtainsAPermanentTicketWithTheActivationCode() {
    Ticket ticket = saveTicket(Products.RUBYMINE, 5000, null);
    allowPermanentTickets(Products.RUBYMINE, true);

    assertEquals("Invalid Or Expired Activation Code", service.tryObtainPermanentTicket(obtainPermanent(Products.RUBYMINE, "wrong")).getMessage());
    assertEquals(ResponseCode.OK, service.tryObtainPermanentTicket(obtainPermanent(Products.RUBYMINE, "secret")).getResponseCode());
    Ticket permanent = reload(ticket);
    assertTrue(permanent.isPermanent());
    assertEquals("john@example.com", permanent.getEmail());
    assertEquals(Long.MAX_VALUE, permanent.getRevokeTime());

    bean(OptionsService.class).setOption(family(Products.RUBYMINE), "permanent_tickets", false);
    assertEquals("Permanent Tickets Disabled", service.tryObtainPermanentTicket(obtainPermanent(Products.RUBYMINE, "secret")).getMessage());
    assertEquals("Product family not found", service.tryObtainPermanentTicket(obtainPermanent(UUID.randomUUID(), "secret")).getMessage());
  }

  private static ObtainPermanentTicketGroupRequest obtainGroup(UUID... families) {
    ObtainPermanentTicketGroupRequest request = client(new ObtainPermanentTicketGroupRequest(), null, "m1");
    request.setEmail("john@example.com");
    request.setActivationCode("secret");
    List<ObtainPermanentTicketGroupRequest.ProductSelector> selectors = new ArrayList<ObtainPermanentTicketGroupRequest.ProductSelector>();
    for (UUID family : families) {
      ObtainPermanentTicketGroupRequest.ProductSelector selector = new ObtainPermanentTicketGroupRequest.ProductSelector();
      selector.setProductFamilyId(family.toString());
      selector.setVersion(5000);
      selectors.add(selector);
    }
    request.setProductSelectors(selectors);
    return request;
  }

  @Test
  public void obtainsPermanentTicketsForAGroupOrNone() {
    allowPermanentTickets(Products.PYCHARM, true);
    allowPermanentTickets(Products.WEBSTORM, true);
    Ticket pyCharm = saveTicket(Products.PYCHARM, 5000, null);

    ObtainPermanentTicketGroupResponse failed = service.tryObtainPermanentTicketGroup(obtainGroup(Products.PYCHARM, Products.WEBSTORM));
    assertEquals("No free ticket available for WebStorm", failed.getMessage());
    assertTrue(reload(pyCharm).isFree());
    assertEquals("Product family not found", service.tryObtainPermanentTicketGroup(obtainGroup(Products.PYCHARM, UUID.randomUUID())).getMessage());
    assertTrue(reload(pyCharm).isFree());

    Ticket webStorm = saveTicket(Products.WEBSTORM, 5000, null);
    ObtainPermanentTicketGroupResponse response = service.tryObtainPermanentTicketGroup(obtainGroup(Products.PYCHARM, Products.WEBSTORM));
    assertEquals(ResponseCode.OK, response.getResponseCode());
    assertEquals(2, response.getTickets().length);
    assertTrue(reload(pyCharm).isPermanent());
    assertTrue(reload(webStorm).isPermanent());
  }

  @Test
  public void givesTheLowestVersionAndNarrowestEdition() {
    saveTicket(Products.RESHARPER, 6000, "C#");
    Ticket ultimate = saveTicket(Products.RESHARPER, 5000, "Ultimate");
    Ticket cSharp = saveTicket(Products.RESHARPER, 5000, "C#");

    assertEquals(String.valueOf(cSharp.getId()), service.tryObtainTicket(obtain(Products.RESHARPER, "m1", 5000, "C#")).getTicketId());
    assertEquals(String.valueOf(ultimate.getId()), service.tryObtainTicket(obtain(Products.RESHARPER, "m2", 5000, "VB")).getTicketId());
    assertEquals("No free ticket available", service.tryObtainTicket(obtain(Products.RESHARPER, "m3", 5000, "VB")).getMessage());
  }

  @Test
  public void takesAVersionPastTwentyMillionAsABuildDate() {
    Ticket subscription = saveTicket(Products.DOTCOVER, 20150101, null);
    ObtainTicketRequest request = obtain(Products.DOTCOVER, "m1", 20160101, null);
    request.setBuildDate(Integer.MAX_VALUE);
    assertEquals("No free ticket available", service.tryObtainTicket(request).getMessage());

    request = obtain(Products.DOTCOVER, "m1", 20140601, null);
    request.setBuildDate(Integer.MAX_VALUE);
    assertEquals(String.valueOf(subscription.getId()), service.tryObtainTicket(request).getTicketId());
    assertEquals(20140601, request.getBuildDate());
    assertEquals(19999999, request.getVersionNumber());
  }

  @Test
  public void clientVerifierRefusesARequester() {
    saveTicket(Products.IDEA, 5000, null);
    final List<String> asked = new ArrayList<String>();
    ClientVerifier verifier = new ClientVerifier() {
      public boolean isAuthorized(String productFamilyId, String userName, String hostName, String machineId) {
        asked.addAll(Arrays.asList(productFamilyId, userName, hostName, machineId));
        return false;
      }
    };
    PluginManager pluginManager = bean(PluginManager.class);
    pluginManager.setClientVerifiers(Collections.singletonList(verifier));
    try {
      assertEquals("Requester is not authorized", service.tryObtainTicket(obtain(Products.IDEA, "m1", 5000, null)).getMessage());
      assertEquals(Arrays.asList(Products.IDEA.toString(), "john", "host", "m1"), asked);
    } finally {
      pluginManager.setClientVerifiers(Collections.<ClientVerifier>emptyList());
    }
    assertFalse(service.tryObtainTicket(obtain(Products.IDEA, "m1", 5000, null)).getResponseCode() == ResponseCode.ERROR);
  }
}
