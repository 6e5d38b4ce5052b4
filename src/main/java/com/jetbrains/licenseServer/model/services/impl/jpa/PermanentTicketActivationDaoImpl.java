/*
 * Finds, saves and removes permanent ticket activations, matching them by product family and email
 * address. Every method runs in a transaction because of @Transactional.
 */
package com.jetbrains.licenseServer.model.services.impl.jpa;

import com.jetbrains.licenseServer.model.entities.PermanentTicketActivation;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.PermanentTicketActivationDao;

import java.util.List;

import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class PermanentTicketActivationDaoImpl extends JpaDaoSupport implements PermanentTicketActivationDao {
    public List<PermanentTicketActivation> findByProductFamilyAndEmail(ProductFamily productFamily, String email) {
        // Passes the family id as a string, followed by the email, in the positional order the
        // named query takes.
        return getJpaTemplate().findByNamedQuery("ticketActivation_ByProductFamilyAndEmail", productFamily.getId().toString(), email);
    }

    public void delete(PermanentTicketActivation activation) {
        getJpaTemplate().remove(activation);
        // Flushing after remove issues the delete immediately, so failures show up in this call
        // instead of at commit.
        getJpaTemplate().flush();
    }

    public void save(PermanentTicketActivation activation) {
        getJpaTemplate().persist(activation);
    }
}
