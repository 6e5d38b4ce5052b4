/*
 * Merges a batch of usage counts into today's report record for a product family and saves it, all
 * in one transaction. For each key the record keeps the highest count seen so far that day, so
 * repeated reports never lower a stored value.
 */
package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.ReportRecord;
import com.jetbrains.licenseServer.model.services.ReportRecordDao;
import com.jetbrains.licenseServer.model.services.ReportService;
import com.jetbrains.licenseServer.util.Pair;

import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ReportServiceImpl implements ReportService {
    private ReportRecordDao reportRecordDao;

    public void setReportRecordDao(ReportRecordDao reportRecordDao) {
        this.reportRecordDao = reportRecordDao;
    }

    public void updateUsageReport(ProductFamily productFamily, Map<Pair<Integer, String>, Integer> data) {
        ReportRecord reportRecord = reportRecordDao.getTodaysRecord(productFamily);
        // The record's map is updated in place and then handed back to the record.
        Map<Pair<Integer,String>,Integer> report = reportRecord.getData();

        // keep the highest value seen today for each key
        for (Pair<Integer,String> id : data.keySet()) {
            Integer current = data.get(id);
            assert current != null;
            // Given stored {(1,"a")=5} and incoming {(1,"a")=3, (2,"b")=4}, the result is
            // {(1,"a")=5, (2,"b")=4}.
            Integer stored = report.get(id);
            if (stored == null) {
                report.put(id, current);
            } else if (current > stored){
                report.put(id, current);
            }
        }

        // Setting the map back before the update makes the merged map the record's data, whether
        // or not getData returned the record's own map.
        reportRecord.setData(report);

        reportRecordDao.update(reportRecord);

    }
}
