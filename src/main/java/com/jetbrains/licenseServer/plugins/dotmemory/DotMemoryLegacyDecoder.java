package com.jetbrains.licenseServer.plugins.dotmemory;

public class DotMemoryLegacyDecoder extends DotMemoryDecoderBase {
    public static final String DECODER_KEY = "3320752208519759729868875424731212532568355975756041317689";

    protected DotMemoryLegacyDecoder() {
        super(DECODER_KEY);
    }
}
