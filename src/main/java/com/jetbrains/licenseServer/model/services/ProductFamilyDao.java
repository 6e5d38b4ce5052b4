package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.ProductFamily;

import java.util.List;
import java.util.UUID;

public interface ProductFamilyDao {
  List<ProductFamily> getProductFamilies();

  ProductFamily findProductFamilyById(UUID id);

  ProductFamily findProductFamilyById(String id);
}
