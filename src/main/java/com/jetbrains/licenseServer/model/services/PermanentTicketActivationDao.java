package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.PermanentTicketActivation;
import com.jetbrains.licenseServer.model.entities.ProductFamily;

import java.util.List;

public interface PermanentTicketActivationDao {
  List<PermanentTicketActivation> findByProductFamilyAndEmail(ProductFamily productFamily, String email);

  void delete(PermanentTicketActivation activation);

  void save(PermanentTicketActivation activation);
}
