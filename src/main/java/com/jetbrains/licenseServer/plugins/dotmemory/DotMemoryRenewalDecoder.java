package com.jetbrains.licenseServer.plugins.dotmemory;

import com.brabelio.crypto.DateUtil;
import com.jetbrains.licenseServer.plugins.base.DecodedLicense;

public class DotMemoryRenewalDecoder extends DotMemoryDecoderBase {
    public static final String DECODER_KEY = "1826394287945964795868460103949630297663423997108899628137";

    public DotMemoryRenewalDecoder() {
        super(DECODER_KEY);
    }

    @Override
    public DecodedLicense decodeLicense(String tag, String licenseText) {
        DecodedLicense dl = super.decodeLicense(tag, licenseText);

        // Version 3 licenses generated after the cut-off date get a fixed subscription end date
        if (dl != null)
            if (dl.majorVersion == 3)
                if (dl.generationDate.after(DateUtil.of(2011, 11, 31))) {
                    dl = (DecodedLicense) dl.clone();
                    dl.subscriptionEndDate = DateUtil.of(2014, 7, 1);
                }
        return dl;
    }

    @Override
    protected int getMajorVersion(int licenseVersion) {
        return 3;
    }

    @Override
    protected int getMinorVersion(int licenseVersion) {
        return 5;
    }
}
