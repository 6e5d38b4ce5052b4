/*
 * Looks up, creates and updates history entries tied to a ticket, with each public call run in a
 * transaction through @Transactional. findHistoryEntryToClose queries by the ticket's id and
 * machine id and returns one open entry. When several entries match, it logs a warning to the
 * logger of the ticket's product family.
 */
package com.jetbrains.licenseServer.model.services.impl.jpa;

import com.jetbrains.licenseServer.model.entities.HistoryEntry;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.HistoryEntryDao;
import com.jetbrains.licenseServer.util.LogUtil;

import java.text.MessageFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class HistoryEntryJpaDaoImpl extends JpaDaoSupport implements HistoryEntryDao {
    @Nullable
    public HistoryEntry findHistoryEntryToClose(@NotNull Ticket ticket) {
        List<HistoryEntry> historyEntries = getJpaTemplate().findByNamedQuery("historyEntry_findEntryToClose", ticket.getId(), ticket.getMachineId());
        // A null or empty result means nothing is open, so the method returns null.
        if (historyEntries == null || historyEntries.size() == 0) {
            return null;
        }
        // With more than one match it logs the count and still returns the first row, so the
        // query's ordering decides which entry gets closed.
        if (historyEntries.size() > 1) {
            LogUtil.getLogger(ticket.getProductFamilyId()).warn(MessageFormat.format("Found {0} unclosed HistoryEntries for requestorId={1}", historyEntries.size(), ticket.getMachineId()));
        }
        return historyEntries.get(0);
    }

    public void save(@NotNull HistoryEntry historyEntry) {
        getJpaTemplate().persist(historyEntry);
    }

    public void update(@NotNull HistoryEntry historyEntry) {
        // If the argument is detached, merge copies its state onto a managed instance, and the
        // returned copy is dropped, so later edits to the argument are not tracked.
        getJpaTemplate().merge(historyEntry);
    }
}
