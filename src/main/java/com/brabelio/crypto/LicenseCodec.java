package com.brabelio.crypto;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.codec.binary.Base64;

/**
 * Decodes licence keys: Base64 text, RSA-raised for current keys, with a checksum in the last two bytes
 * and the fields at the bit offsets the product plugins read them from
 */
public class LicenseCodec extends CodecBase {

	private static final int NO_EXPIRATION = 65535;

	public static byte[] decodeKey(String licenseKey, LicenseData data, BigInteger publicExponent, BigInteger modulus) throws LicenseException {
		BigInteger key = new BigInteger(1, decodeLegacyKey(licenseKey, data));
		return key.modPow(publicExponent, modulus).toByteArray();
	}

	public static byte[] decodeLegacyKey(String licenseKey, LicenseData data) throws LicenseException {
		if (licenseKey == null || !Base64.isBase64(licenseKey.trim())) {
			throw new LicenseException();
		}
		byte[] decoded = Base64.decodeBase64(licenseKey.trim());
		if (decoded.length < 2) {
			throw new LicenseException();
		}
		return decoded;
	}

	public static void verifyChecksum(byte[] decoded, LicenseData data, String userName, int round) throws LicenseException {
		short expected = (short) ((decoded[decoded.length - 2] & 0xFF) << 8 | decoded[decoded.length - 1] & 0xFF);
		if (expected != Checksum.checksum(userName, round, decoded)) {
			throw new LicenseException();
		}
	}

	/**
	 * Reads the fields into data; validityDays >= 0 gives an expiration that many days after generation
	 */
	public static void verifyExpiration(byte[] decoded, LicenseData data, String userName, int validityDays) throws LicenseException {
		BigInteger fields = new BigInteger(1, decoded);
		int subscriptionEnd = field(fields, 136);
		if (subscriptionEnd == 0) {
			throw new LicenseException();
		}
		data.licensee = userName;
		data.licenseType = fields.shiftRight(32).intValue() & 0xFF;
		int versionCode = field(fields, 72);
		data.majorVersion = versionCode / 1000;
		data.minorVersion = versionCode % 1000;
		data.generated = unpackDate(field(fields, 40));
		data.maintenanceDue = unpackDate(subscriptionEnd);
		if (validityDays >= 0) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(data.generated);
			calendar.add(Calendar.DAY_OF_MONTH, validityDays);
			data.expiration = calendar.getTime();
		} else {
			int expiration = field(fields, 56);
			data.expiration = expiration == NO_EXPIRATION ? null : unpackDate(expiration);
		}
	}

	private static int field(BigInteger fields, int offset) {
		return fields.shiftRight(offset).intValue() & 0xFFFF;
	}

	// packed as day << 11 | month << 7 | (year - 2003), month counted from 1
	private static Date unpackDate(int packed) throws LicenseException {
		int month = packed >> 7 & 0xF;
		int day = packed >> 11;
		if (month < 1 || month > 12 || day < 1) {
			throw new LicenseException();
		}
		return makeDate(2003 + (packed & 0x7F), month - 1, day);
	}
}
