/*
 * Stores, queries, counts, locks and removes license tickets per product family through
 * JpaTemplate, with each method in a transaction from @Transactional. Most lookups pass the family
 * id as a string to a named query. The count methods read a single numeric result and narrow it to
 * int. writeLock locks a ticket through the raw EntityManager, and
 * countIssuedTicketsByVersionAndEdition folds grouped rows into a map keyed by version and
 * edition.
 */
package com.jetbrains.licenseServer.model.services.impl.jpa;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.services.TicketDao;
import com.jetbrains.licenseServer.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.orm.jpa.JpaCallback;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class TicketJpaDaoImpl extends JpaDaoSupport implements TicketDao {
    public List<Ticket> findByProductFamily(@NotNull ProductFamily productFamily) {
        return getJpaTemplate().findByNamedQuery("ticket_byProductFamily", productFamily.getId().toString());
    }

    public void delete(@NotNull Ticket ticket) {
        getJpaTemplate().remove(ticket);
        // Flushing after remove sends the delete now, so constraint errors appear in this call.
        getJpaTemplate().flush();
    }

    public void save(@NotNull Ticket ticket) {
        getJpaTemplate().persist(ticket);
    }

    public int countTickets(@NotNull ProductFamily productFamily) {
        // The count query returns one row whose value is cast to Number and narrowed to int,
        // whatever numeric type the provider uses.
        return ((Number) getJpaTemplate().findByNamedQuery("ticket_countByProductFamily", productFamily.getId().toString()).get(0)).intValue();
    }

    public int countFreeTickets(@NotNull ProductFamily productFamily) {
        return ((Number) getJpaTemplate().findByNamedQuery("ticket_countFreeByProductFamily", productFamily.getId().toString()).get(0)).intValue();
    }

    public int countIssuedTickets(ProductFamily productFamily) {
        return ((Number) getJpaTemplate().findByNamedQuery("ticket_countIssuedByProductFamily", productFamily.getId().toString()).get(0)).intValue();
    }

    @NotNull
    public List<Ticket> findFreeTickets(@NotNull ProductFamily productFamily, int versionNumber, int buildDate) {
        // Version number and build date are boxed to Integer and follow the family id as
        // positional query parameters.
        return getJpaTemplate().findByNamedQuery("ticket_freeByProductFamilyAndVersion", productFamily.getId().toString(), new Integer(versionNumber), new Integer(buildDate));
    }

    public void writeLock(@NotNull final Ticket ticket) {
        getJpaTemplate().execute(new JpaCallback() {
            // EntityManager.lock accepts only a managed entity, so the ticket should be one loaded
            // in the current transaction's persistence context.
            public Object doInJpa(EntityManager em) throws PersistenceException {
                em.lock(ticket, LockModeType.WRITE);
                return null;
            }
        });
    }

    public void update(@NotNull Ticket ticket) {
        getJpaTemplate().merge(ticket);
    }

    public List<Ticket> findIssuedAndRevokeBefore(long timestamp) {
        // The timestamp is boxed to Long as the query's single parameter.
        return getJpaTemplate().findByNamedQuery("ticket_issuedAndRevokeBefore", new Long(timestamp));
    }

    @Nullable
    public Ticket findTicketByIdAndMachineId(@NotNull String ticketId, @NotNull String machineId) {
        // ticketId must parse as a long, or Long.parseLong throws NumberFormatException. The
        // method returns the first row when several match and null when none does.
        final List<Ticket> tickets = getJpaTemplate().findByNamedQuery("ticket_byIdAndMachineId", Long.parseLong(ticketId), machineId);
        return tickets.size() > 0 ? tickets.iterator().next() : null;
    }

    @Nullable
    public Ticket findById(long id) {
        return getJpaTemplate().find(Ticket.class, id);
    }

    @NotNull
    public List<Ticket> findTicketsByFamilyAndMachineId(final ProductFamily productFamily, final String machineId) {
        return getJpaTemplate().findByNamedQuery("ticket_byFamilyAndMachineId", productFamily.getId().toString(), machineId);
    }

    @NotNull
    public Map<Pair<Integer, String>, Integer> countIssuedTicketsByVersionAndEdition(String productFamilyId) {
        final List<Object[]> list = getJpaTemplate().findByNamedQuery("ticket_countIssuedByProductFamilyGroupByVersion", productFamilyId);
        final Map<Pair<Integer,String>, Integer> ret = new HashMap<Pair<Integer, String>, Integer>();
        // Each row is read as count, version and edition. For example, the row {5, 3, "X"} becomes
        // the key (3, "X") mapped to 5, and a repeated key overwrites the earlier count.
        for (Object[] row : list) {
            Number count = (Number) row[0];
            Number version = (Number) row[1];
            String edition = (String) row[2];
            ret.put(new Pair<Integer, String>(version.intValue(), edition), count.intValue());
        }
        return ret;
    }
}
