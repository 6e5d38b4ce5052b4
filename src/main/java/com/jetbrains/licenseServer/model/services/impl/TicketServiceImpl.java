/*
 * Keeps a product family's pool of license tickets in step with what its plugin computes from the
 * family's license keys, and hands those tickets to machines and takes them back. updateTickets
 * reconciles the stored tickets with the plan's descriptors. Tickets covered by an unlimited
 * descriptor are dropped or flagged delete-on-free, a descriptor with no matching ticket gets a
 * new one, and leftover tickets are deleted. Acquisition first reuses a ticket the same machine
 * already holds, then takes a free one. The acquire count drives the rest: release lowers it and
 * revokes the ticket once it is free. All collaborators come in through setters and are used
 * without null checks.
 */
package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.model.entities.LicenseKey;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.LicenseKeyDao;
import com.jetbrains.licenseServer.model.services.PluginManager;
import com.jetbrains.licenseServer.model.services.ProductFamilyDao;
import com.jetbrains.licenseServer.model.services.ReportService;
import com.jetbrains.licenseServer.model.services.TicketDao;
import com.jetbrains.licenseServer.model.services.TicketService;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.services.impl.ExceptionHandling;
import com.jetbrains.licenseServer.util.LogUtil;
import com.jetbrains.licenseServer.util.Pair;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring runs every public method in a transaction by default; some methods below override the
 * propagation.
 */
@Transactional
public class TicketServiceImpl implements TicketService {
  private TicketDao myTicketDao;
  private ProductFamilyDao myProductFamilyDao;
  private PluginManager myPluginManager;
  private LicenseKeyDao myLicenseKeyDao;
  private ReportService myReportService;

  public void setTicketDao(TicketDao ticketDao) {
    this.myTicketDao = ticketDao;
  }

  public void setPluginManager(PluginManager pluginManager) {
    this.myPluginManager = pluginManager;
  }

  public void setLicenseKeyDao(LicenseKeyDao licenseKeyDao) {
    this.myLicenseKeyDao = licenseKeyDao;
  }

  public void setReportService(ReportService reportService) {
    this.myReportService = reportService;
  }

  public void setProductFamilyDao(ProductFamilyDao productFamilyDao) {
    this.myProductFamilyDao = productFamilyDao;
  }

  @Override
  public void updateTickets(@NotNull final ProductFamily productFamily) {
    final Logger logger = LogUtil.getLogger(productFamily);
    logger.info("Regenerating tickets");

    Plugin plugin = myPluginManager.getPlugin(productFamily);
    // Building the plan also rewrites the stored messages of each license key as a side effect.
    final TicketPlan ticketPlan = buildTicketPlan(productFamily);
    final Set<TicketDescriptor> ticketDescriptors = ticketPlan.getDescriptors();
    logger.info(MessageFormat.format("Generated {0} ticket descriptors", ticketDescriptors.size()));
    List<Ticket> tickets = myTicketDao.findByProductFamily(productFamily);
    logger.info(MessageFormat.format("Found {0} tickets in database", tickets.size()));

    // Version-editions of unlimited descriptors; any stored ticket compatible with one of them is
    // taken out of matching below.
    Set<VersionEdition> unlimitedVersionEditions = new HashSet<VersionEdition>();
    for (TicketDescriptor descriptor : ticketDescriptors) {
      if (descriptor.isUnlimited()) {
        unlimitedVersionEditions.add(descriptor.getVersionEdition());
      }
    }

    // sort tickets (first permanent, then other issued, free last)
    Collections.sort(tickets, new Comparator<Ticket>() {
      @Override
      public int compare(Ticket o1, Ticket o2) {
        // Free tickets sort last and permanent ones first, and all other pairs compare equal.
        // Collections.sort is stable, so equal tickets keep the DAO's order. Order matters because
        // each descriptor below takes the first matching ticket, so held tickets are reused before
        // free ones.
        if (o1.isFree() && o2.isFree()) return 0;
        if (o1.isFree()) return 1;
        if (o2.isFree()) return -1;

        if (o1.isPermanent() && o2.isPermanent()) return 0;
        if (o1.isPermanent()) return -1;
        if (o2.isPermanent()) return 1;

        return 0;
      }
    });

    // remove limited tickets under each unlimited descriptor
    for (Iterator<Ticket> iterator = tickets.iterator(); iterator.hasNext(); ) {
      Ticket ticket = iterator.next();
      for (VersionEdition unlimitedVersionEdition : unlimitedVersionEditions) {
        // A free ticket is deleted at once. A held ticket is flagged instead, so revokeTicket
        // deletes it when its holder lets go. The break stops a second iterator.remove on the same
        // ticket, which would throw IllegalStateException.
        if (unlimitedVersionEdition.isCompatibleWith(ticket.getVersionEdition(), plugin)) {
          iterator.remove();
          if (ticket.isFree()) {
            myTicketDao.delete(ticket);
          } else {
            ticket.setDeleteOnFree(true);
            myTicketDao.update(ticket);
          }
          break;
        }
      }
    }

    // Each descriptor takes at most one matching ticket. For example, two identical descriptors
    // and one matching ticket give one reused ticket and one newly saved ticket.
    for (TicketDescriptor ticketDescriptor : ticketDescriptors) {
      boolean found = false;
      for (Iterator<Ticket> iterator = tickets.iterator(); iterator.hasNext(); ) {
        Ticket ticket = iterator.next();
        if (matchesDescriptor(ticket, ticketDescriptor)) {
          iterator.remove();
          found = true;
          break;
        }
      }
      if (!found) {
        final Ticket ticket = new Ticket();
        // The family id is stored in its string form, the same form acquireTicket uses to look the
        // family up.
        ticket.setProductFamilyId(productFamily.getId().toString());
        ticket.setVersion(ticketDescriptor.getVersion());
        ticket.setEdition(ticketDescriptor.getEdition());
        ticket.setProperties(ticketDescriptor.getProperties());
        ticket.setUnlimited(ticketDescriptor.isUnlimited());
        myTicketDao.save(ticket);
      }
    }

    // Whatever no descriptor claimed is deleted, whether or not it is currently held.
    for (Ticket ticket : tickets) {
      logger.info("Deleting ticket " + ticket.getId());
      myTicketDao.delete(ticket);
    }
    logger.info("Regeneration complete");
  }

  /**
   * All four fields must agree. Edition and properties are compared null-safely, so two nulls
   * count as a match.
   */
  private boolean matchesDescriptor(Ticket ticket, TicketDescriptor descriptor) {
    return equalsOrBothNull(ticket.getEdition(), descriptor.getEdition())
        && ticket.getVersion() == descriptor.getVersion()
        && equalsOrBothNull(ticket.getProperties(), descriptor.getProperties())
        && ticket.isUnlimited() == descriptor.isUnlimited();
  }

  /**
   * A null matches only a null; for example, (null, "x") gives false and (null, null) gives true.
   */
  private static boolean equalsOrBothNull(String s1, String s2) {
    if (s1 == null) {
      return s2 == null;
    } else {
      return s1.equals(s2);
    }
  }

  @Override
  public void revokeTicketsByTimeout() {
    // Each timed-out ticket is revoked on its own. A failure goes to the helper, and if the helper
    // returns, the trace is printed and the loop moves on to the next ticket.
    long time = System.currentTimeMillis();
    final List<Ticket> tickets = myTicketDao.findIssuedAndRevokeBefore(time);
    for (Ticket ticket : tickets) {
      try {
        revokeTicketOnTimeout(ticket);
      } catch (Throwable e) {
        ExceptionHandling.consumeOptimisticLockExceptionOrRethrow(e);
        e.printStackTrace();
      }
    }
  }

  @Override
  public void revokeTicket(@NotNull Ticket ticket) {
    // Delete-on-free tickets are removed for good. Any other ticket is marked released, and that
    // is saved first. It is then reset to an unheld, non-permanent state and saved again.
    if (ticket.isDeleteOnFree()) {
      myTicketDao.delete(ticket);
    } else {
      markTicketAsReleased(ticket);
      myTicketDao.update(ticket);
      ticket.setAcquireCount(0);
      ticket.setMachineId(null);
      ticket.setEmail(null);
      ticket.setPermanent(false);
      myTicketDao.update(ticket);
    }
  }

  @Override
  public void acquireTicket(@NotNull Ticket ticket) {
    // The count is saved before the family is flagged, so its usage report is refreshed later. If
    // the stored family id no longer resolves, the flag is skipped.
    ticket.incAcquireCount();
    myTicketDao.update(ticket);

    ProductFamily productFamily = myProductFamilyDao.findProductFamilyById(ticket.getProductFamilyId());
    if (productFamily != null) {
      productFamily.setUsageReportUpdateRequired();
    }
  }

  @Override
  public void updateUsageReport(ProductFamily productFamily) {
    // Issued-ticket counts are keyed by (version, edition) pairs and passed straight to the report
    // service.
    Map<Pair<Integer, String>, Integer> issuedTicketsByVersionAndEdition = myTicketDao.countIssuedTicketsByVersionAndEdition(productFamily.getId().toString());
    myReportService.updateUsageReport(productFamily, issuedTicketsByVersionAndEdition);
  }

  @Override
  public boolean releaseTicket(@NotNull Ticket ticket) {
    // Returns true only when this release left the ticket free, in which case it has been revoked.
    ticket.decAcquireCount();
    if (ticket.isFree()) {
      revokeTicket(ticket);
      return true;
    } else {
      myTicketDao.update(ticket);
      return false;
    }
  }

  @NotNull
  @Override
  public TicketCountResult countTickets(@NotNull ProductFamily productFamily) {
    // Any unlimited ticket pushes the total and free counts to Integer.MIN_VALUE, so later
    // increments keep them negative. Negative counts then become Integer.MAX_VALUE. For example,
    // [free limited, unlimited, issued limited] gives total MAX, free MAX and issued 1. Issued
    // counts only limited tickets.
    int ticketCount = 0;
    int issuedTickets = 0;
    int freeTickets = 0;
    List<Ticket> tickets = myTicketDao.findByProductFamily(productFamily);
    for (Ticket ticket : tickets) {
      if (ticket.isUnlimited()) {
        ticketCount = Integer.MIN_VALUE;
        freeTickets = Integer.MIN_VALUE;
      } else {
        ticketCount++;
        if (ticket.isFree()) {
          freeTickets++;
        } else {
          issuedTickets++;
        }
      }
    }

    if (ticketCount < 0) {
      ticketCount = Integer.MAX_VALUE;
    }
    if (freeTickets < 0) {
      freeTickets = Integer.MAX_VALUE;
    }
    return new TicketCountResult(ticketCount, freeTickets, issuedTickets);
  }

  @Override
  public void revokeTicketById(int ticketId) {
    // An unknown id throws IllegalArgumentException rather than being ignored.
    Ticket ticket = myTicketDao.findById(ticketId);
    if (ticket == null) {
      throw new IllegalArgumentException("Ticket not found");
    }
    revokeTicket(ticket);
  }

  @Transactional(propagation = Propagation.REQUIRES_NEW)
  private void revokeTicketOnTimeout(Ticket ticket) {
    // The ticket is locked before its fields are read. Requestor and machine id are captured
    // before revokeTicket, which clears the machine id, so the log line can still show them.
    myTicketDao.writeLock(ticket);
    final String requestorName = ticket.getRequestorName();
    final String machineId = ticket.getMachineId();
    revokeTicket(ticket);
    LogUtil.getLogger(ticket.getProductFamilyId()).info("Ticket revoked by timeout for " + requestorName + ", machineId=" + machineId + ", ticketId=" + ticket.getId());
  }

  private TicketPlan buildTicketPlan(ProductFamily f) {
    Plugin plugin = myPluginManager.getPlugin(f);
    List<LicenseKey> licenseKeys = myLicenseKeyDao.findByProductFamily(f);
    // The set removes duplicate key/user pairs before the plugin fills the empty plan.
    Set<KeyUser> keyUsers = new HashSet<KeyUser>();
    for (LicenseKey licenseKey : licenseKeys) {
      keyUsers.add(new KeyUser(licenseKey.getKey(), licenseKey.getUserName()));
    }
    TicketPlan ticketPlan = new TicketPlan();
    plugin.calculateTickets(ticketPlan, keyUsers);

    final Map<String, Map<String, String>> keyMessages = ticketPlan.getKeyMessages();
    syncKeyMessages(licenseKeys, keyMessages);

    return ticketPlan;
  }

  @Transactional(propagation = Propagation.REQUIRES_NEW)
  private void syncKeyMessages(List<LicenseKey> licenseKeys, Map<String, Map<String, String>> keyMessages) {
    // Each key's messages are replaced by the plan's messages for that key. A key is saved only if
    // an old non-empty map was cleared or plan messages were added. A key with no messages before
    // or after is not written, and unchanged non-empty messages are still rewritten.
    for (LicenseKey licenseKey : licenseKeys) {
      boolean dirty = false;
      HashMap<String, String> messages = licenseKey.getMessages();
      if (messages != null && !messages.isEmpty()) {
        messages.clear();
        dirty = true;
      }

      final Map<String, String> pluginMessages = keyMessages.get(licenseKey.getKey());
      if (pluginMessages != null) {
        for (String code : pluginMessages.keySet()) {
          String text = pluginMessages.get(code);
          if (messages == null) {
            messages = new HashMap<String, String>();
            licenseKey.setMessages(messages);
          }
          dirty = true;
          messages.put(code, text);
        }
      }

      if (dirty) {
        myLicenseKeyDao.update(licenseKey);
      }
    }
  }

  @Override
  public void markTicketAsIssued(@NotNull Ticket ticket) {
    // The issued flag is set only when the count is exactly 1; at any other count the flag is left
    // as it is.
    if (ticket.getAcquireCount() == 1) {
      ticket.setIssued(true);
    }
  }

  @Override
  public void markTicketAsReleased(@NotNull Ticket ticket) {
    // Only sets the flag; revokeTicket calls this and then saves the ticket.
    ticket.setReleased(true);
  }

  @Override
  @Transactional(propagation = Propagation.MANDATORY)
  @Nullable
  public Ticket findBestFreeTicket(ProductFamily productFamily, int versionNumber, int buildDate, String edition) {
    // MANDATORY propagation makes Spring throw unless a transaction is already active. The first
    // compatible unlimited ticket is never handed out itself. A delete-on-free copy is saved and
    // returned instead, so each acquisition gets its own ticket.
    List<Ticket> freeTickets = myTicketDao.findFreeTickets(productFamily, versionNumber, buildDate);
    if (freeTickets.size() == 0) {
      return null;
    } else {
      Ticket bestTicket = null;
      VersionEdition versionEdition = new VersionEdition(versionNumber, edition);
      Plugin plugin = myPluginManager.getPlugin(productFamily);
      for (Ticket ticket : freeTickets) {
        if (!ticket.getVersionEdition().isCompatibleWith(versionEdition, plugin)) continue;

        if (ticket.isUnlimited()) {
          Ticket cloned = new Ticket();
          cloned.setEdition(ticket.getEdition());
          cloned.setProductFamilyId(ticket.getProductFamilyId());
          cloned.setVersion(ticket.getVersion());
          cloned.setDeleteOnFree(true);
          cloned.setProperties(ticket.getProperties());
          myTicketDao.save(cloned);
          return cloned;
        } else {
          if (bestTicket == null) {
            bestTicket = ticket;
          } else {
            int curTicketVersion = bestTicket.getVersion();
            int newTicketVersion = ticket.getVersion();
            // A lower version replaces the current best only while below 20000000; for example,
            // best 3 and candidate 2 gives 2, while candidate 5 keeps 3. With equal versions, or
            // both at least 20000000, a requested edition lets the edition check decide.
            if (newTicketVersion < curTicketVersion && newTicketVersion < 20000000) {
              bestTicket = ticket;
            } else if ((newTicketVersion == curTicketVersion || (newTicketVersion >= 20000000 && curTicketVersion >= 20000000)) && edition != null) {
              if (VersionEdition.isEditionCompatible(bestTicket.getEdition(), ticket.getEdition(), plugin)) {
                bestTicket = ticket;
              }
            }
          }
        }
      }
      return bestTicket;
    }
  }

  @Override
  @Nullable
  public Ticket acquireTicket(ProductFamily productFamily, int versionNumber, int buildDate, String machineId, String edition) {
    // A ticket this machine already holds is reused as is. Otherwise a free ticket is bound to the
    // machine and acquired. The result is null when neither exists.
    Ticket ticket = findBestIssuedTicket(productFamily, versionNumber, buildDate, machineId, edition);
    if (ticket != null) {
      acquireTicket(ticket);
      return ticket;
    }

    ticket = findBestFreeTicket(productFamily, versionNumber, buildDate, edition);
    if (ticket != null) {
      ticket.setMachineId(machineId);
      acquireTicket(ticket);
    }
    return ticket;
  }

  @Override
  @Nullable
  public Ticket findBestIssuedTicket(ProductFamily productFamily, int versionNumber, int buildDate, String machineId, String edition) {
    Plugin plugin = myPluginManager.getPlugin(productFamily);
    // Returns the first ticket in DAO order that passes the version check and the edition check.
    // Null entries are skipped, and a null edition accepts any edition.
    List<Ticket> tickets = myTicketDao.findTicketsByFamilyAndMachineId(productFamily, machineId);
    for (Ticket ticket : tickets) {
      if (ticket != null
          && ticket.isVersionGreaterThan(versionNumber, buildDate)
          && (edition == null || VersionEdition.isEditionCompatible(ticket.getEdition(), edition, plugin))) {
        return ticket;
      }
    }
    return null;
  }
}
