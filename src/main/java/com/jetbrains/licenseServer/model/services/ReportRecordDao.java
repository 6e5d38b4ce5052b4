package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.ReportRecord;

import java.sql.Date;
import java.util.List;

public interface ReportRecordDao {
  ReportRecord getTodaysRecord(ProductFamily family);

  void update(ReportRecord todaysRecord);

  List<ReportRecord> findRecordsBetween(ProductFamily productFamily, Date startDate, Date endDate);

  void save(ReportRecord todaysRecord);
}
