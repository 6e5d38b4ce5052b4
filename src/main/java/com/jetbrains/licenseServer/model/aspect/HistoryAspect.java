/*
 * Writes ticket history through an injected HistoryService. historyEntryInsert opens and/or closes
 * an entry according to the ticket's issued and released flags, then clears each flag it acted on.
 * historyEntryClose closes an entry regardless of those flags. Both methods ignore a null ticket
 * and do nothing when the service reports that history is not allowed. setHistoryService must be
 * called before either method is used.
 */
package com.jetbrains.licenseServer.model.aspect;

import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.HistoryService;
import com.jetbrains.licenseServer.util.LogUtil;

import java.text.MessageFormat;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class HistoryAspect {

  /**
   * This field stays null until setHistoryService runs, and both methods dereference it for any
   * non-null ticket.
   */
  private HistoryService historyService;

  public void setHistoryService(HistoryService newHistoryService) {
    this.historyService = newHistoryService;
  }

  public void historyEntryInsert(Ticket ticket) {
    if (ticket == null) {
      return;
    }

    // Clearing the flag after inserting stops a later call from inserting the same issue twice.
    // When history is disallowed, the flag is left set.
    if (ticket.isIssued() && this.historyService.isHistoryAllowed()) {
      this.historyService.insertHistoryEntry(ticket);
      ticket.setIssued(false);
      LogUtil.getLogger(ticket.getProductFamilyId())
          .info(MessageFormat.format("Add ticket history entry. TicketId = {0}, requestorId = {1}",
                                     ticket.getId(), ticket.getMachineId()));
    }
    // This check runs independently of the issued check, so one call can open and then close an
    // entry.
    if (ticket.isReleased() && this.historyService.isHistoryAllowed()) {
      this.historyService.closeHistoryEntry(ticket);
      ticket.setReleased(false);
      LogUtil.getLogger(ticket.getProductFamilyId())
          .info(MessageFormat.format("Close ticket history entry. TicketId = {0}, requestorId = {1}",
                                     ticket.getId(), ticket.getMachineId()));
    }
  }

  /**
   * Unlike historyEntryInsert, this method neither reads nor clears the released flag.
   */
  public void historyEntryClose(Ticket ticket) {
    if (ticket == null) {
      return;
    }
    if (this.historyService.isHistoryAllowed()) {
      this.historyService.closeHistoryEntry(ticket);
      LogUtil.getLogger(ticket.getProductFamilyId())
          .info(MessageFormat.format("Close ticket history entry. TicketId = {0}, requestorId = {1}",
                                     ticket.getId(), ticket.getMachineId()));
    }
  }
}
