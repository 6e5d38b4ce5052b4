/*
 * Records the lifetime of tickets as history entries. insertHistoryEntry copies a ticket's id,
 * requestor, product family, edition, version, properties, email and permanence into a new entry
 * stamped with the current time. closeHistoryEntry asks the DAO for the matching entry and stamps
 * its release time. Both return without touching the DAO unless historyAllowed, false by default,
 * has been set to true, and the DAO must be injected before either runs with history on.
 */
package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.model.entities.HistoryEntry;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.HistoryEntryDao;
import com.jetbrains.licenseServer.model.services.HistoryService;
import com.jetbrains.licenseServer.util.LogUtil;

import java.text.MessageFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class HistoryServiceImpl implements HistoryService {
  private HistoryEntryDao historyEntryDao;
  private boolean historyAllowed = false;


  public boolean isHistoryAllowed() {
    return historyAllowed;
  }

  public void setHistoryAllowed(final boolean historyAllowed) {
    this.historyAllowed = historyAllowed;
  }

  /**
   * @param historyEntryDao the historyEntryDao to set
   */
  public void setHistoryEntryDao(final HistoryEntryDao historyEntryDao) {
    this.historyEntryDao = historyEntryDao;
  }

  @Override
  public void insertHistoryEntry(final @NotNull Ticket ticket) {
    if (!historyAllowed) {
      return;
    }
    final HistoryEntry entry = new HistoryEntry();
    entry.setTicketId(ticket.getId());
    // The ticket's machine id is stored as the requestor id.
    entry.setRequestorId(ticket.getMachineId());
    entry.setRequestorName(ticket.getRequestorName());
    entry.setProductFamilyId(ticket.getProductFamilyId());
    entry.setEdition(ticket.getEdition());
    entry.setVersion(ticket.getVersion());
    entry.setProperites(ticket.getProperties());
    entry.setEmail(ticket.getEmail());
    entry.setPermanent(ticket.isPermanent());
    // The issue time comes from the server clock at insertion, not from the ticket.
    entry.setIssued(new Date());
    historyEntryDao.save(entry);
  }


  @Override
  public void closeHistoryEntry(final @NotNull Ticket ticket) {
    if (!historyAllowed) {
      return;
    }
    // The DAO decides which entry matches the ticket. When none is found, for example for a ticket
    // issued while history was switched off, a warning goes to the product family's logger and
    // nothing is updated.
    final HistoryEntry entry = historyEntryDao.findHistoryEntryToClose(ticket);
    if (entry == null) {
      LogUtil.getLogger(ticket.getProductFamilyId()).warn(MessageFormat.format("Not found HistoryEntry for ticket {0} to close", ticket.getId()));
      return;
    }
    entry.setReleased(new Date());
    historyEntryDao.update(entry);
  }
}
