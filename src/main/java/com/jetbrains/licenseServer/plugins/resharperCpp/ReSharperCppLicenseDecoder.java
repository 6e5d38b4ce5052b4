package com.jetbrains.licenseServer.plugins.resharperCpp;

import com.jetbrains.licenseServer.plugins.base.SubscriptionLicensePlugin;

import java.util.Date;

public class ReSharperCppLicenseDecoder extends SubscriptionLicensePlugin {
    public static final String PUBLIC_KEY = "4781406663775096814674676401694178319185020156154040953709";

    public ReSharperCppLicenseDecoder() {
        super(PUBLIC_KEY);
    }

    @Override
    protected int getProductCode() {
        return 36864;
    }

    @Override
    protected Date computeSubscriptionEndDate(int licenseType, int version, Date generated) {
        return null;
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
    public String getEdition(int licenseType) {
        return null;
    }
}
