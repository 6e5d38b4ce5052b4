/*
 * Keeps product families in memory, built from the injected plugins rather than loaded from
 * storage. Each distinct plugin family id yields one family, named by that plugin. Families can be
 * looked up by UUID or by its string form, and listing returns them sorted by name.
 */
package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.ProductFamilyDao;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProductFamilyDaoImpl implements ProductFamilyDao {
    /**
     * Keyed by family id. A later plugin with the same id replaces the family made for an earlier
     * one.
     */
    private Map<UUID, ProductFamily> productFamilyById = new HashMap<UUID, ProductFamily>();

    /**
     * injects collection of plugins
     * @param plugins
     */
    public void setPlugins(Collection<Plugin> plugins) {
        for (Plugin plugin : plugins) {
            UUID productFamilyId = plugin.getProductFamilyId();
            productFamilyById.put(productFamilyId, new ProductFamily(plugin.getProductFamilyName(), productFamilyId));
        }
    }

    @Override
    public List<ProductFamily> getProductFamilies() {
        // The values are copied before sorting, so map order does not matter and the map stays
        // untouched. The result is unmodifiable.
        List<ProductFamily> productFamilies = new ArrayList<ProductFamily>(productFamilyById.values());
        Collections.sort(productFamilies, new Comparator<ProductFamily>() {
            @Override
            public int compare(ProductFamily o1, ProductFamily o2) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return o1.getName().compareTo(o2.getName());
            }
        });
        return Collections.unmodifiableList(productFamilies);
    }

    public ProductFamily findProductFamilyById(UUID id) {
        return productFamilyById.get(id);
    }

    public ProductFamily findProductFamilyById(String id) {
        UUID uuid;
        try {
            // A malformed id string returns null, just like an unknown id, instead of throwing.
            uuid = UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return findProductFamilyById(uuid);
    }
}
