package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.Ticket;

public interface HistoryService {
  boolean isHistoryAllowed();

  void insertHistoryEntry(Ticket ticket);

  void closeHistoryEntry(Ticket ticket);
}
