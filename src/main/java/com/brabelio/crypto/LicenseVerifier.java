/*
 * Checks a current-format key. It decodes the key with the RSA public key below, then verifies the
 * checksum under the secondary round and the expiration with -1 as the day value.
 */
package com.brabelio.crypto;

import java.math.BigInteger;

public class LicenseVerifier {
	
	private static BigInteger modulus = new BigInteger("f0dd6995c4bd3223641c79c8608d74f32ed54a8bdae468eb5ac53f1f1c8925e263f82317356bc73b1c82b520630250212416c99cb39a8b7c2611e35552e166b9", 16);
	/**
	 * Hex 10001 is 65537, the usual RSA public exponent.
	 */
	private static BigInteger publicExponent = new BigInteger("10001", 16);
	
	private LicenseVerifier() {		
	}
		
	public static LicenseData verifyLicense(String licenseKey, String userName) throws LicenseException {
		LicenseData data = new LicenseData();
		// There is no fallback round here, and any LicenseException from these three calls reaches
		// the caller.
		byte decoded[] = LicenseCodec.decodeKey(licenseKey, data, publicExponent, modulus);
		LicenseCodec.verifyChecksum(decoded, data, userName, Checksum.ROUND_SECONDARY);
		LicenseCodec.verifyExpiration(decoded, data, userName, -1);
		return data;		
	}

}
