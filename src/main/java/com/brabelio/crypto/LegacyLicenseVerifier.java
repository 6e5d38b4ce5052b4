/*
 * Checks a legacy-format key. It decodes the key once, then tries the checksum and expiration
 * checks under the secondary round with -1 as the day value. If either check fails, it retries
 * both under the primary round with a 365-day window.
 */
package com.brabelio.crypto;

public class LegacyLicenseVerifier {

	public final static int VALIDITY_DAYS = 365;
	
	private LegacyLicenseVerifier() {
		
	}

    public static LicenseData verifyLegacyLicense(String licenseKey, String userName) throws LicenseException {
        LicenseData licenseData = new LicenseData();
        // decodeLegacyKey runs outside the try, so a decoding failure propagates directly without
        // a retry.
        byte decoded[] = LicenseCodec.decodeLegacyKey(licenseKey, licenseData);
        try {
            LicenseCodec.verifyChecksum(decoded, licenseData, userName, Checksum.ROUND_SECONDARY);
            LicenseCodec.verifyExpiration(decoded, licenseData, userName, -1);
            return licenseData;
        } catch (LicenseException e) {
            // A key passes only if both checks succeed under the same round.
            try {
                LicenseCodec.verifyChecksum(decoded, licenseData, userName, Checksum.ROUND_PRIMARY);
                LicenseCodec.verifyExpiration(decoded, licenseData, userName, LegacyLicenseVerifier.VALIDITY_DAYS);
                return licenseData;
            } catch (LicenseException e1) {
                // The causes from both attempts are discarded, so callers see only a bare
                // LicenseException.
                throw new LicenseException();
            }
        }
    }

}
