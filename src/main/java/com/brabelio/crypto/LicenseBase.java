package com.brabelio.crypto;

import java.util.Date;

/**
 * The fields of a decoded licence key, as the product plugins read them
 */
public class LicenseBase implements Cloneable {
	public int productCode;
	public int licenseType;
	public int serialNumber;
	public String licensee;
	public int majorVersion;
	public int minorVersion;
	public Date generationDate;
	public Date expirationDate;
	public Date subscriptionEndDate;

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
