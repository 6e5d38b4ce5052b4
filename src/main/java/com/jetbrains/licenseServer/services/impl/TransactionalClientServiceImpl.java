/*
 * Serves client license-ticket requests: obtaining a floating ticket, obtaining permanent tickets
 * singly or as a group, prolonging a ticket and releasing it. The request methods check the
 * request fields, resolve product families through findProductFamilies, and most also ask
 * isAuthorizedRequester, which consults the plugin client verifiers. Only then do they take a
 * write lock on the ticket through ticketDao and change and update it. The only shared state is
 * the collaborators injected through the setters, and all of them must be set before any request
 * method runs. Floating tickets expire at now plus the family's prolongation period, while
 * permanent ones get Long.MAX_VALUE.
 */
package com.jetbrains.licenseServer.services.impl;

import com.jetbrains.licenseServer.TransactionalClientService;
import com.jetbrains.licenseServer.model.entities.PermanentTicketActivation;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.OptionsService;
import com.jetbrains.licenseServer.model.services.PermanentTicketActivationDao;
import com.jetbrains.licenseServer.model.services.PluginManager;
import com.jetbrains.licenseServer.model.services.ProductFamilyDao;
import com.jetbrains.licenseServer.model.services.TicketDao;
import com.jetbrains.licenseServer.model.services.TicketService;
import com.jetbrains.licenseServer.openapi.ClientVerifier;
import com.jetbrains.licenseServer.openapi.requests.AbstractObtainTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.AbstractRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainPermanentTicketGroupRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainPermanentTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ProlongTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ReleaseTicketRequest;
import com.jetbrains.licenseServer.openapi.responses.ObtainPermanentTicketGroupResponse;
import com.jetbrains.licenseServer.openapi.responses.ObtainPermanentTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ObtainTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ObtainedTicket;
import com.jetbrains.licenseServer.openapi.responses.ProlongTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ReleaseTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ResponseCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class TransactionalClientServiceImpl implements TransactionalClientService {

  /**
   * None of these collaborators is checked for null before use, so a missing setter call surfaces
   * as a NullPointerException on the first request that needs it.
   */
  private TicketDao ticketDao;
  private TicketService ticketService;
  private ProductFamilyDao productFamilyDao;
  private OptionsService optionsService;
  private PermanentTicketActivationDao permanentTicketActivationDao;
  private PluginManager pluginManager;

  public void setTicketDao(TicketDao ticketDao) {
    this.ticketDao = ticketDao;
  }

  public void setProductFamilyDao(ProductFamilyDao productFamilyDao) {
    this.productFamilyDao = productFamilyDao;
  }

  public void setTicketService(TicketService ticketService) {
    this.ticketService = ticketService;
  }

  public void setPluginManager(PluginManager pluginManager) {
    this.pluginManager = pluginManager;
  }

  /**
   * Resolves the request's family ids, silently dropping ids with no stored family, so the result
   * can be smaller than the id list. For example, ids [a, b] with b unknown yields {a}. One id
   * takes a shortcut without building a set. Callers that require size 1 therefore also reject
   * requests naming two existing families.
   */
  private Collection<ProductFamily> findProductFamilies(AbstractRequest<?> request) {
    Collection<String> productFamiliesIds = request.getAllProductFamilyIds();
    if (productFamiliesIds.isEmpty()) {
      return Collections.emptyList();
    }
    if (productFamiliesIds.size() == 1) {
      String id = productFamiliesIds.iterator().next();
      ProductFamily productFamily = productFamilyDao.findProductFamilyById(id);
      return productFamily == null ? Collections.<ProductFamily>emptyList() : Collections.singleton(productFamily);
    }
    Set<ProductFamily> productFamilies = new HashSet<ProductFamily>(productFamiliesIds.size());
    for (String id : productFamiliesIds) {
      ProductFamily family = productFamilyDao.findProductFamilyById(id);
      if (family != null) {
        productFamilies.add(family);
      }
    }
    return productFamilies;
  }

  /**
   * Checks run in order: exactly one family, permanent tickets enabled for it, requester
   * authorized, and then a matching activation. Version and build date are normalized before the
   * ticket search so that search sees the adjusted values.
   */
  public ObtainPermanentTicketResponse tryObtainPermanentTicket(ObtainPermanentTicketRequest request) {
    Collection<ProductFamily> productFamilies = findProductFamilies(request);
    if (productFamilies.size() != 1) {
      return ObtainPermanentTicketResponse.error("Product family not found", request);
    }
    assert request.getEmail() != null;
    assert request.getActivationCode() != null;

    normalizeVersionAndBuildDate(request);

    ProductFamily family = productFamilies.iterator().next();
    // The option defaults to false, so a family with no "permanent_tickets" setting refuses
    // permanent tickets.
    boolean permanentTicketsEnabled = optionsService.getOption(family, "permanent_tickets", false);
    if (!permanentTicketsEnabled) {
      return ObtainPermanentTicketResponse.error("Permanent Tickets Disabled", request);
    }
    if (!isAuthorizedRequester(request)) {
      return ObtainPermanentTicketResponse.error("Requester is not authorized", request);
    }
    List<PermanentTicketActivation> activations = permanentTicketActivationDao.findByProductFamilyAndEmail(family, request.getEmail());
    if (activations.size() == 0) {
      return ObtainPermanentTicketResponse.error("Invalid Or Expired Activation Code", request);
    }
    // Every activation stored for this family and email must carry the requested code. A single
    // mismatch rejects the request, even when another activation matches.
    for (PermanentTicketActivation activation : activations) {
      if (!activation.getActivationCode().equals(request.getActivationCode())) {
        return ObtainPermanentTicketResponse.error("Invalid Or Expired Activation Code", request);
      }
    }
    int versionNumber = request.getVersionNumber();
    int buildDate = request.getBuildDate();
    String edition = request.getEdition();
    // A free ticket is preferred. Failing that, a floating ticket already issued to this machine
    // is converted, but only if it is not yet permanent and no other client shares it (acquire
    // count 1).
    Ticket ticket = ticketService.findBestFreeTicket(family, versionNumber, buildDate, edition);
    if (ticket == null) {
      //try to convert 'floating' into 'permanent' ticket
      ticket = ticketService.findBestIssuedTicket(family, versionNumber, buildDate, request.getMachineId(), edition);
      if (ticket == null) {
        return ObtainPermanentTicketResponse.error("No free ticket available", request);
      }
      if (ticket.isPermanent()) {
        return ObtainPermanentTicketResponse.error(
            "Permanent ticket is already obtained by this client",
            request
        );
      }
      if (ticket.getAcquireCount() > 1) {
        return ObtainPermanentTicketResponse.error(
            "No free ticket available. Currently obtained floating ticket cannot be converted to permanent because multiple clients are holding it",
            request
        );
      }
    }
    // The write lock is taken before any field changes, so concurrent requests cannot modify the
    // same ticket between the search and the update.
    ticketDao.writeLock(ticket);
    ticket.incAcquireCount();
    ticket.setMachineId(request.getMachineId());
    // The requestor name is "user@host", for example "dev@build01".
    ticket.setRequestorName(request.getUserName() + '@' + request.getHostName());
    ticket.setPermanent(true);
    ticket.setEmail(request.getEmail());
    // Long.MAX_VALUE keeps the ticket from expiring by time, and tryProlongTicket leaves this
    // value untouched for permanent tickets.
    ticket.setRevokeTime(Long.MAX_VALUE);
    ticketService.markTicketAsIssued(ticket);
    ticketDao.update(ticket);
    // The family is flagged because its issued-ticket usage has changed.
    family.setUsageReportUpdateRequired();
    // The request salt is echoed back in the response.
    return new ObtainPermanentTicketResponse(String.valueOf(ticket.getId()), ResponseCode.OK, ticket.getProperties(), "", request.getSalt());
  }


  public ObtainPermanentTicketGroupResponse tryObtainPermanentTicketGroup(ObtainPermanentTicketGroupRequest request) {
    Collection<ProductFamily> productFamilies = findProductFamilies(request);
    Collection<ObtainPermanentTicketGroupRequest.ProductSelector> selectors = request.getAllProductSelectors();
    assert !productFamilies.isEmpty();
    assert request.getEmail() != null;
    assert request.getActivationCode() != null;

    // All families must allow permanent tickets before any ticket is touched, so a disabled family
    // fails the whole group with nothing to roll back.
    for (ProductFamily family : productFamilies) {
      boolean permanentTicketsEnabled = optionsService.getOption(family, "permanent_tickets", false);
      if (!permanentTicketsEnabled) {
        return ObtainPermanentTicketGroupResponse.error("Permanent Tickets Disabled", request);
      }
    }
    if (!isAuthorizedRequester(request)) {
      return ObtainPermanentTicketGroupResponse.error("Requester is not authorized", request);
    }
    // Activation codes are checked for every family, using the same every-activation-must-match
    // rule as the single request, before any ticket is obtained.
    for (ProductFamily family : productFamilies) {
      List<PermanentTicketActivation> activations = permanentTicketActivationDao.findByProductFamilyAndEmail(family, request.getEmail());
      if (activations.size() == 0) {
        return ObtainPermanentTicketGroupResponse.error("Invalid Or Expired Activation Code", request);
      }
      for (PermanentTicketActivation activation : activations) {
        if (!activation.getActivationCode().equals(request.getActivationCode())) {
          return ObtainPermanentTicketGroupResponse.error("Invalid Or Expired Activation Code", request);
        }
      }
    }



    // This list collects tickets already made permanent in this call. The finally block uses it to
    // revoke them if the group cannot be completed.
    List<ObtainedTicket> tickets = new ArrayList<ObtainedTicket>(selectors.size());
    try {
      for (ObtainPermanentTicketGroupRequest.ProductSelector selector : selectors) {
        // retry the selector after an optimistic lock failure
while (true) {
  try {
          // Families are looked up again by each selector's id, not taken from the collection
          // checked above. Unlike the single request, selector versions and build dates are not
          // normalized.
          ProductFamily family = productFamilyDao.findProductFamilyById(selector.getProductFamilyId());
          if (family == null) {
            return ObtainPermanentTicketGroupResponse.error("Product family not found", request);
          }
          int version = selector.getVersion();
          int buildDate = selector.getBuildDate();
          String edition = selector.getEdition();
          Ticket ticket = ticketService.findBestFreeTicket(family, version, buildDate, edition);
          if (ticket == null) {
            //try to convert 'floating' into 'permanent' ticket
            ticket = ticketService.findBestIssuedTicket(family, version, buildDate, request.getMachineId(), edition);
            if (ticket == null) {
              return ObtainPermanentTicketGroupResponse.error("No free ticket available for " + family.getName(), request);
            }
            if (ticket.isPermanent()) {
              return ObtainPermanentTicketGroupResponse.error(
                  "Permanent ticket is already obtained by this client for " + family.getName(),
                  request
              );
            }
            if (ticket.getAcquireCount() > 1) {
              return ObtainPermanentTicketGroupResponse.error(
                  "No free ticket available for " + family.getName() + ". Currently obtained floating ticket cannot be converted to permanent because multiple clients are holding it.",
                  request
              );
            }
          }
          ticketDao.writeLock(ticket);
          ticket.incAcquireCount();
          ticket.setMachineId(request.getMachineId());
          ticket.setRequestorName(request.getUserName() + '@' + request.getHostName());
          ticket.setPermanent(true);
          ticket.setEmail(request.getEmail());
          ticket.setRevokeTime(Long.MAX_VALUE);
          ticketService.markTicketAsIssued(ticket);
          ticketDao.update(ticket);
          family.setUsageReportUpdateRequired();
          // The version is recorded as the selector's raw version. The list keeps selector order,
          // and the response array follows that order.
          tickets.add(new ObtainedTicket(String.valueOf(ticket.getId()), family.getId().toString(), String.valueOf(version), edition, ticket.getProperties()));
          // Success ends the retry loop, and the next selector begins.
          break;
  } catch (Throwable e) {
    ExceptionHandling.consumeOptimisticLockExceptionOrRethrow(e);
    e.printStackTrace();
  }
}
      }
    } finally {
      // roll back partially obtained tickets
      if (tickets.size() != selectors.size()) {
        // The finally block also runs on the early error returns and on rethrown exceptions. For
        // example, with 3 selectors where the second fails, one ticket is in the list and gets
        // revoked. Each revoke failure is printed and skipped so the remaining tickets are still
        // revoked.
        for (ObtainedTicket ticket : tickets) {
          try {
            ticketService.revokeTicketById(Integer.parseInt(ticket.getTicketId()));
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }
      }
    }
    // The finally block has already revoked any partial tickets, so this branch returns only the
    // error.
    if (tickets.size() != selectors.size()) {
      return ObtainPermanentTicketGroupResponse.error("Failed to obtain permanent tickets for all requested products", request);
    }
    return new ObtainPermanentTicketGroupResponse(ResponseCode.OK, "", request.getSalt(), tickets.toArray(new ObtainedTicket[tickets.size()]));
  }

  /**
   * Swaps the values when the version is at least 20000000 and the build date is
   * Integer.MAX_VALUE. For example, version 20150101 with build date Integer.MAX_VALUE becomes
   * build date 20150101 with version 19999999. Any other pair is left unchanged.
   */
  private static void normalizeVersionAndBuildDate(AbstractObtainTicketRequest request) {
    if (request.getVersionNumber() >= 20000000 && request.getBuildDate() == Integer.MAX_VALUE) {
      request.setBuildDate(request.getVersionNumber());
      request.setVersionNumber(19999999);
    }
  }

  /**
   * A salt of 0 is treated as not supplied. Normalization happens only after all checks pass, so
   * the zero-version check below sees the raw values.
   */
  public ObtainTicketResponse tryObtainTicket(ObtainTicketRequest request) {
    if (request.getSalt() == 0) {
      return ObtainTicketResponse.error("Salt not specified", request);
    }
    Collection<ProductFamily> productFamilies = findProductFamilies(request);
    if (productFamilies.size() != 1) {
      return ObtainTicketResponse.error("Product family not found", request);
    }

    ProductFamily family = productFamilies.iterator().next();
    if (request.getMachineId() == null) {
      return ObtainTicketResponse.error("Machine ID not specified", request);
    }
    // Only both values being 0 is rejected, so a request may specify just one of them.
    if (request.getVersionNumber() == 0 && request.getBuildDate() == 0) {
      return ObtainTicketResponse.error("Neither product version nor product build date is specified", request);
    }
    if (!isAuthorizedRequester(request)) {
      return ObtainTicketResponse.error("Requester is not authorized", request);
    }
    normalizeVersionAndBuildDate(request);
    // ticketService chooses and acquires the ticket. This method then sets the requestor, forces
    // the ticket floating, and sets its expiry.
    Ticket ticket = ticketService.acquireTicket(family, request.getVersionNumber(), request.getBuildDate(), request.getMachineId(), request.getEdition());
    if (ticket == null) {
      return ObtainTicketResponse.error("No free ticket available", request);
    }
    ticketDao.writeLock(ticket);
    ticket.setRequestorName(request.getUserName() + '@' + request.getHostName());
    ticket.setPermanent(false);
    extendRevokeTime(ticket);
    ticketService.markTicketAsIssued(ticket);
    ticketDao.update(ticket);
    ObtainTicketResponse response = new ObtainTicketResponse(String.valueOf(ticket.getId()), ResponseCode.OK, ticket.getProperties(), "", request.getSalt());
    // The client is told half the prolongation period. With the default 600000 ms, the response
    // carries 300000 ms.
    response.setProlongationPeriod(getProlongationPeriod(family) / 2);
    return response;
  }

  private long getProlongationPeriod(@NotNull ProductFamily family) {
    // The default is 10 minutes, which is 600000 ms, when the family has no "prolongation_period"
    // option.
    return optionsService.getOption(family, "prolongation_period", TimeUnit.MINUTES.toMillis(10));
  }

  private void extendRevokeTime(Ticket ticket) {
    // The family is taken from the ticket's own stored family id parsed as a UUID. UUID.fromString
    // throws IllegalArgumentException if that id is malformed.
    ProductFamily family = productFamilyDao.findProductFamilyById(UUID.fromString(ticket.getProductFamilyId()));
    assert family != null;

    long prolongationPeriod = getProlongationPeriod(family);
    // The new expiry counts from now, not from the old revoke time. For example, at time T with
    // the default period, it becomes T + 600000.
    ticket.setRevokeTime(System.currentTimeMillis() + prolongationPeriod);
  }

  /**
   * The ticket is looked up by both ticket id and machine id, so the id alone is not enough to
   * find it.
   */
  public ProlongTicketResponse tryProlongTicket(ProlongTicketRequest request) {
    if (request.getSalt() == 0) {
      return ProlongTicketResponse.error("Salt not specified", request);
    }
    if (request.getMachineId() == null) {
      return ProlongTicketResponse.error("Machine ID not specified", request);
    }
    if (request.getProductFamilyId() == null) {
      return ProlongTicketResponse.error("Product family not specified", request);
    }
    Collection<ProductFamily> productFamilies = findProductFamilies(request);
    if (productFamilies.size() != 1) {
      return ProlongTicketResponse.error("Product family not found", request);
    }

    if (!isAuthorizedRequester(request)) {
      return ProlongTicketResponse.error("Requester is not authorized", request);
    }
    Ticket ticket = ticketDao.findTicketByIdAndMachineId(request.getTicketId(), request.getMachineId());
    if (ticket == null) {
      return ProlongTicketResponse.error("Ticket not found", request);
    }
    ticketDao.writeLock(ticket);
    // Permanent tickets keep their Long.MAX_VALUE revoke time, but they are still locked and
    // updated.
    if (!ticket.isPermanent()) {
      extendRevokeTime(ticket);
    }
    ticketDao.update(ticket);
    return new ProlongTicketResponse(String.valueOf(ticket.getId()), ResponseCode.OK, "", request.getSalt());
  }

  /**
   * Only a non-empty family match is required here, not exactly one, and isAuthorizedRequester is
   * not called.
   */
  public ReleaseTicketResponse tryReleaseTicket(ReleaseTicketRequest request) {
    if (request.getSalt() == 0) {
      return ReleaseTicketResponse.error("Salt not specified", request);
    }
    if (request.getMachineId() == null) {
      return ReleaseTicketResponse.error("Machine ID not specified", request);
    }
    if (request.getProductFamilyId() == null) {
      return ReleaseTicketResponse.error("Product family not specified", request);
    }
    Collection<ProductFamily> productFamilies = findProductFamilies(request);
    if (productFamilies.isEmpty()) {
      return ReleaseTicketResponse.error("Product family not found", request);
    }
    Ticket ticket = ticketDao.findTicketByIdAndMachineId(request.getTicketId(), request.getMachineId());
    if (ticket == null) {
      // An unknown ticket is reported with OK and an explanatory message rather than an error.
      return new ReleaseTicketResponse(ResponseCode.OK, "Ticket not found.", request.getSalt());
    }

    ticketDao.writeLock(ticket);
    // Permanence is read before release because releaseTicket may change the ticket. A failed
    // release is reported as ERROR only for a permanent ticket, and floating tickets always get
    // OK.
    boolean permanent = ticket.isPermanent();
    boolean released = ticketService.releaseTicket(ticket);
    return new ReleaseTicketResponse(permanent && !released ? ResponseCode.ERROR : ResponseCode.OK, "", request.getSalt());
  }

  /**
   * Returns true when the plugin manager gives a null list. Otherwise every verifier must approve
   * every family id, and the first refusal stops the checks. For example, 2 verifiers and 3 ids
   * make at most 6 calls. An empty verifier list, or a request with no family ids, passes.
   */
  public boolean isAuthorizedRequester(@NotNull AbstractRequest<?> request) {
    List<ClientVerifier> verifiers = pluginManager.getClientVerifiers();
    if (verifiers == null) {
      return true;
    }
    Collection<String> productFamilyIds = request.getAllProductFamilyIds();
    for (ClientVerifier verifier : verifiers) {
      for (String productFamilyId : productFamilyIds) {
        if (!verifier.isAuthorized(productFamilyId, request.getUserName(), request.getHostName(), request.getMachineId())) {
          return false;
        }
      }
    }
    return true;
  }

  public void setOptionsService(OptionsService optionsService) {
    this.optionsService = optionsService;
  }

  /**
   * Fills permanentTicketActivationDao, which both permanent-ticket methods query. The setter name
   * differs from the field name.
   */
  public void setTicketActivationDao(PermanentTicketActivationDao dao) {
    this.permanentTicketActivationDao = dao;
  }

}
