/*
 * Reads, removes and stores email white-list entries for a product family through Spring's
 * JpaTemplate. Every public method runs in a transaction because of the class-level
 * @Transactional. The lookup passes the family id, converted to a string, as the named query's
 * parameter, so the family's id must be set.
 */
package com.jetbrains.licenseServer.model.services.impl.jpa;

import com.jetbrains.licenseServer.model.entities.EmailListEntry;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.EmailWhiteListDao;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.orm.jpa.JpaTemplate;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class EmailWhiteListJpaDaoImpl extends JpaDaoSupport implements EmailWhiteListDao {
    public List<EmailListEntry> findByProductFamily(@NotNull final ProductFamily family) {
        return getJpaTemplate().findByNamedQuery("get_emailWhiteList_byProductFamily", family.getId().toString());
    }

    /**
     * Removes each entry, then flushes in a finally block so the flush runs even when a removal
     * throws. An empty list removes nothing and only flushes.
     */
    public void delete(@NotNull final List<EmailListEntry> emailListEntries) {
        final JpaTemplate jpaTemplate = getJpaTemplate();
        try {
            for (EmailListEntry entry : emailListEntries) {
                jpaTemplate.remove(entry);
            }
        } finally {
            jpaTemplate.flush();
        }
    }

    /**
     * Persists each entry without flushing, so the inserts reach the database at the next flush or
     * at commit. An exception stops the loop at the failing entry.
     */
    public void save(@NotNull final List<EmailListEntry> emailListEntries) {
        final JpaTemplate jpaTemplate = getJpaTemplate();
        for (EmailListEntry entry : emailListEntries) {
            jpaTemplate.persist(entry);
        }
    }
}
