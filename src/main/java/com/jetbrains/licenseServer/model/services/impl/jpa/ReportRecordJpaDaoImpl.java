/*
 * Maintains one report record per product family per day and fetches records over date ranges, all
 * inside transactions. getTodaysRecord finds or creates the current day's record, which callers
 * then change and pass to update.
 */
package com.jetbrains.licenseServer.model.services.impl.jpa;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.ReportRecord;
import com.jetbrains.licenseServer.model.services.ReportRecordDao;

import java.sql.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ReportRecordJpaDaoImpl extends JpaDaoSupport implements ReportRecordDao {
    @NotNull
    public ReportRecord getTodaysRecord(final ProductFamily family) {
        // One java.sql.Date of the current instant is used both as the query key and as a new
        // record's date, so the lookup and the insert see the same value.
        final Date now = new Date(System.currentTimeMillis());
        final List<ReportRecord> list = getJpaTemplate().findByNamedQuery("reportRecord_byDateAndFamily", now, family.getId().toString());
        // When no record exists yet for today, this creates one with today's date and the family
        // id as a string, persists it and returns it.
        if (list.size() == 0) {
            final ReportRecord todaysRecord = new ReportRecord();
            todaysRecord.setDate(now);
            todaysRecord.setProductFamily(family.getId().toString());
            save(todaysRecord);
            return todaysRecord;
        }
        // With assertions enabled, more than one match throws AssertionError; without them, the
        // first row is returned.
        assert list.size() == 1;
        return list.get(0);
    }

    public void update(@NotNull final ReportRecord todaysRecord) {
        getJpaTemplate().merge(todaysRecord);
    }

    @NotNull
    public List<ReportRecord> findRecordsBetween(@NotNull final ProductFamily productFamily, final Date startDate, final Date endDate) {
        // Parameters go in as the family id string, then the start date, then the end date.
        return getJpaTemplate().findByNamedQuery("reportRecord_byFamilyBetweenDates", productFamily.getId().toString(), startDate, endDate);
    }

    public void save(@NotNull final ReportRecord todaysRecord) {
        getJpaTemplate().persist(todaysRecord);
    }
}
