package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.HistoryEntry;
import com.jetbrains.licenseServer.model.entities.Ticket;

public interface HistoryEntryDao {
  HistoryEntry findHistoryEntryToClose(Ticket ticket);

  void save(HistoryEntry historyEntry);

  void update(HistoryEntry historyEntry);
}
