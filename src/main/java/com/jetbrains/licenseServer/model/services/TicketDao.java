package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.util.Pair;

import java.util.List;
import java.util.Map;

public interface TicketDao {
  List<Ticket> findByProductFamily(ProductFamily productFamily);

  void delete(Ticket ticket);

  void save(Ticket ticket);

  int countTickets(ProductFamily productFamily);

  int countFreeTickets(ProductFamily productFamily);

  int countIssuedTickets(ProductFamily productFamily);

  List<Ticket> findFreeTickets(ProductFamily productFamily, int versionNumber, int buildDate);

  void writeLock(Ticket ticket);

  void update(Ticket ticket);

  List<Ticket> findIssuedAndRevokeBefore(long timestamp);

  Ticket findTicketByIdAndMachineId(String ticketId, String machineId);

  Ticket findById(long id);

  List<Ticket> findTicketsByFamilyAndMachineId(ProductFamily productFamily, String machineId);

  Map<Pair<Integer, String>, Integer> countIssuedTicketsByVersionAndEdition(String productFamilyId);
}
