package com.jetbrains.licenseServer.plugins.dotcover;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.base.ProductFamily2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class DotCoverPlugin extends ProductFamily2 {
    public static final String EDITION_FULL = "Full";

    private static final Set<String> EDITIONS = new HashSet<String>(Arrays.asList(EDITION_FULL));

    public DotCoverPlugin() {
        getPlugins().add(new DotCoverDecoder());
    }

    @Override
    public String getProductFamilyName() {
        return "dotCover";
    }

    @Override
    public UUID getProductFamilyId() {
        return Products.DOTCOVER;
    }

    @Override
    public boolean impliesEdition(String userEdition, String customerEdition) {
        return userEdition.equals(EDITION_FULL) || userEdition.equals(customerEdition);
    }

    @Override
    protected Set<String> getKnownEditions() {
        return EDITIONS;
    }
}
