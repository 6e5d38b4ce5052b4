package com.jetbrains.licenseServer.plugins.dotcover;

import com.jetbrains.licenseServer.plugins.base.SubscriptionLicensePlugin;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DotCoverDecoder extends SubscriptionLicensePlugin {
    public static final String DECODER_KEY = "3127336858484881521162666190662554489729299255697760308701";

    public DotCoverDecoder() {
        super(DECODER_KEY);
    }

    @Override
    protected int getProductCode() {
        return 20480;
    }

    @Override
    public String getEdition(int licenseType) {
        switch (licenseType) {
            case 0:
                return DotCoverPlugin.EDITION_FULL;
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
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(generated);
        c.add(Calendar.YEAR, 1);
        return c.getTime();
    }
}
