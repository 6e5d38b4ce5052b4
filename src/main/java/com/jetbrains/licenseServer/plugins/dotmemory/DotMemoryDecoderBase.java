package com.jetbrains.licenseServer.plugins.dotmemory;

import com.jetbrains.licenseServer.plugins.base.SubscriptionLicensePlugin;

import java.util.Date;

public abstract class DotMemoryDecoderBase extends SubscriptionLicensePlugin {
    protected DotMemoryDecoderBase(String publicKey) {
        super(publicKey);
    }

    public String getEdition(int licenseType) {
        switch (licenseType) {
            case 0:
                return DotMemoryPlugin.EDITION_FULL;
            default:
                return null;
        }
    }

    @Override
    protected int getMajorVersion(int licenseVersion) {
        return licenseVersion / 1000;
    }

    @Override
    protected int getMinorVersion(int licenseVersion) {
        return licenseVersion % 1000;
    }

    @Override
    protected Date computeSubscriptionEndDate(int licenseType, int version, Date generated) {
        return null;
    }

    @Override
    protected int getProductCode() {
        return 24576;
    }
}
