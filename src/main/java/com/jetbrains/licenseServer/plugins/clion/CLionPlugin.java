package com.jetbrains.licenseServer.plugins.clion;

import com.brabelio.crypto.CLionKeyDecoder;
import com.brabelio.crypto.LicenseData;
import com.brabelio.crypto.LicenseException;
import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.plugins.common.AbstractLicensePlugin;

import java.util.UUID;

public class CLionPlugin extends AbstractLicensePlugin {
    @Override
    protected LicenseData parseLicense(String name, String key) throws LicenseException {
        return CLionKeyDecoder.decode(key, name);
    }

    public String getProductFamilyName() {
        return "CLion";
    }

    public UUID getProductFamilyId() {
        return Products.CLION;
    }
}
