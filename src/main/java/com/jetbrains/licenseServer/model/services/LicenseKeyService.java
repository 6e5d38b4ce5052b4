package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.LicenseKey;
import com.jetbrains.licenseServer.model.entities.ProductFamily;

import java.util.Collection;

public interface LicenseKeyService {
  AddResult addLicenseKeys(Collection<LicenseKey> licenseKeys, ProductFamily family);

  void deleteById(int id);

  void deleteByProductFamily(ProductFamily productFamily);

  /**
   * How many keys were added, and why each of the others was refused
   */
  class AddResult {
    public final int added;
    public final String[] errors;

    public AddResult(int added, String[] errors) {
      this.added = added;
      this.errors = errors;
    }
  }
}
