package com.jetbrains.licenseServer.plugins.dotmemory;

import com.brabelio.crypto.LicenseBase;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;
import com.jetbrains.licenseServer.plugins.base.ProductFamily2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class DotMemoryPlugin extends ProductFamily2 {
    public static final String EDITION_FULL = "Full";

    private static final Set<String> EDITIONS = new HashSet<String>(Arrays.asList(EDITION_FULL));

    public DotMemoryPlugin() {
        getPlugins().add(new DotMemoryRenewalDecoder());
        getPlugins().add(new DotMemoryLegacyDecoder());
    }

    @Override
    public String getProductFamilyName() {
        return "dotMemory";
    }

    @Override
    public UUID getProductFamilyId() {
        return Products.DOTMEMORY;
    }

    @Override
    protected Set<String> getKnownEditions() {
        return EDITIONS;
    }

    @Override
    public boolean impliesEdition(String userEdition, String customerEdition) {
        userEdition = userEdition != null ? userEdition : "";
        customerEdition = customerEdition != null ? customerEdition : "";

        return userEdition.equals(EDITION_FULL) || userEdition.equals(customerEdition);
    }

    @Override
    protected ValidationResult checkLicenseType(LicenseBase k) {
        if (k.majorVersion < 4 && k.licenseType != 7)
            return new ValidationResult(false, "Only floating licenses are qualified to be used with License Server");
        if (k.majorVersion >= 4 && k.licenseType != 0)
            return new ValidationResult(false,
                    "Only commercial licenses of version 4 or higher are qualified to be used with License Server");

        return new ValidationResult(true, null);
    }

    @Override
    public ValidationResult validateLicenseKey(KeyUser licenseKey) {
        return super.validateLicenseKey(licenseKey);
    }
}
