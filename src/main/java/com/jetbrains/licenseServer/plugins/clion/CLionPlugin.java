package com.jetbrains.licenseServer.plugins.clion;

import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LicenseVerifier;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.common.AbstractLicensePlugin;

import java.util.UUID;

public class CLionPlugin extends AbstractLicensePlugin {
    @Override
    protected LicenseData parseLicense(String name, String key) throws LicenseException {
        return LicenseVerifier.verifyLicense(key, name);
    }

    public String getProductFamilyName() {
        return "CLion";
    }

    public UUID getProductFamilyId() {
        return Products.CLION;
    }
}
