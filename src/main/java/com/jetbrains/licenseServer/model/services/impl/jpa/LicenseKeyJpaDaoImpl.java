/*
 * Stores, looks up, counts and removes license keys per product family through JpaTemplate. Every
 * call runs inside a transaction from the class-level @Transactional. Queries scoped to a family
 * take the family id converted to a string.
 */
package com.jetbrains.licenseServer.model.services.impl.jpa;

import com.jetbrains.licenseServer.model.entities.LicenseKey;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.LicenseKeyDao;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class LicenseKeyJpaDaoImpl extends JpaDaoSupport implements LicenseKeyDao {
    public List<LicenseKey> findByProductFamily(@NotNull ProductFamily productFamily) {
        return getJpaTemplate().findByNamedQuery("licenseKeys_byProductFamily", productFamily.getId().toString());
    }

    public void save(@NotNull LicenseKey licenseKey) {
        getJpaTemplate().persist(licenseKey);
    }

    public void update(@NotNull LicenseKey licenseKey) {
        getJpaTemplate().merge(licenseKey);
    }

    public int countKeys(@NotNull ProductFamily productFamily) {
        // The count query yields a single row. Its first element is cast to Number so any numeric
        // type the provider returns can be narrowed to int, for example a Long 12 becomes 12.
        return ((Number) getJpaTemplate().findByNamedQuery("licenseKeys_countByProductFamily", productFamily.getId().toString()).get(0)).intValue();
    }

    @Nullable
    public LicenseKey findById(long id) {
        // Returns null when no key has this id.
        return getJpaTemplate().find(LicenseKey.class, id);
    }

    public void delete(LicenseKey licenseKey) {
        getJpaTemplate().remove(licenseKey);
        // Flushing right after remove sends the delete within this call, so a database error
        // surfaces here rather than at commit.
        getJpaTemplate().flush();
    }
}
