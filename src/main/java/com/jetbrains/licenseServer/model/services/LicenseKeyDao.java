package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.LicenseKey;
import com.jetbrains.licenseServer.model.entities.ProductFamily;

import java.util.List;

public interface LicenseKeyDao {
  List<LicenseKey> findByProductFamily(ProductFamily productFamily);

  void save(LicenseKey licenseKey);

  void update(LicenseKey licenseKey);

  int countKeys(ProductFamily productFamily);

  LicenseKey findById(long id);

  void delete(LicenseKey licenseKey);
}
