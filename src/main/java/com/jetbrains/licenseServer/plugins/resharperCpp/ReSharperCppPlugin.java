package com.jetbrains.licenseServer.plugins.resharperCpp;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.base.ProductFamily2;

import java.util.Set;
import java.util.UUID;

public class ReSharperCppPlugin  extends ProductFamily2 {
    public ReSharperCppPlugin() {
        getPlugins().add(new ReSharperCppLicenseDecoder());
    }

    @Override
    public String getProductFamilyName() {
        return "ReSharperCpp";
    }

    @Override
    public UUID getProductFamilyId() {
        return Products.RESHARPER_CPP;
    }

    @Override
    public boolean impliesEdition(String userEdition, String customerEdition) {
        return userEdition != null && userEdition.equals(customerEdition);
    }

    @Override
    protected Set<String> getKnownEditions() {
        return null;
    }
}
