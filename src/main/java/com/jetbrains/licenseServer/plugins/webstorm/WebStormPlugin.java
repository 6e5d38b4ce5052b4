package com.jetbrains.licenseServer.plugins.webstorm;

import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.brabelio.crypto.LicenseVerifier;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.common.AbstractLicensePlugin;

import java.util.UUID;

public class WebStormPlugin extends AbstractLicensePlugin {
    public String getProductFamilyName() {
        return "WebStorm";
    }

    public UUID getProductFamilyId() {
        return Products.WEBSTORM;
    }

    @Override
    protected LicenseData parseLicense(String name, String key) throws LicenseException {
        return LicenseVerifier.verifyLicense(key, name);
    }
}
