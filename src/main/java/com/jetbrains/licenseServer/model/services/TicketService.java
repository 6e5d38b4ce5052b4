package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.Ticket;

public interface TicketService {
  /**
   * Regenerates the tickets of a family from its licence keys
   */
  void updateTickets(ProductFamily productFamily);

  void revokeTicketsByTimeout();

  void revokeTicket(Ticket ticket);

  void acquireTicket(Ticket ticket);

  void updateUsageReport(ProductFamily productFamily);

  /**
   * @return true if the ticket is free after release
   */
  boolean releaseTicket(Ticket ticket);

  TicketCountResult countTickets(ProductFamily productFamily);

  void revokeTicketById(int ticketId);

  void markTicketAsIssued(Ticket ticket);

  void markTicketAsReleased(Ticket ticket);

  Ticket findBestFreeTicket(ProductFamily productFamily, int versionNumber, int buildDate, String edition);

  Ticket acquireTicket(ProductFamily productFamily, int versionNumber, int buildDate, String machineId, String edition);

  Ticket findBestIssuedTicket(ProductFamily productFamily, int versionNumber, int buildDate, String machineId, String edition);

  /**
   * Ticket counts of a family; Integer.MAX_VALUE stands for unlimited
   */
  class TicketCountResult {
    public final int ticketCount;
    public final int freeTickets;
    public final int issuedTickets;

    public TicketCountResult(int ticketCount, int freeTickets, int issuedTickets) {
      this.ticketCount = ticketCount;
      this.freeTickets = freeTickets;
      this.issuedTickets = issuedTickets;
    }
  }
}
