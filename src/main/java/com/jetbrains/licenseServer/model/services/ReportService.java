package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.util.Pair;

import java.util.Map;

public interface ReportService {
  /**
   * Keeps today's highest count of issued tickets for each version and edition
   */
  void updateUsageReport(ProductFamily productFamily, Map<Pair<Integer, String>, Integer> data);
}
