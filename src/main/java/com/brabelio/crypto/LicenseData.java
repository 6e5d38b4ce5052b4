package com.brabelio.crypto;

import java.util.Date;

/**
 * The fields of a verified licence key
 */
public class LicenseData {
	public String licensee;
	public int licenseType;
	public int majorVersion;
	public int minorVersion;
	public Date generated;
	public Date expiration;
	public Date maintenanceDue;
}
