package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.EmailListEntry;
import com.jetbrains.licenseServer.model.entities.ProductFamily;

import java.util.List;

public interface EmailWhiteListDao {
  List<EmailListEntry> findByProductFamily(ProductFamily family);

  void delete(List<EmailListEntry> emailListEntries);

  void save(List<EmailListEntry> emailListEntries);
}
