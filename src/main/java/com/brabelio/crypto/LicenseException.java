package com.brabelio.crypto;

/**
 * Thrown for a licence key that cannot be decoded or verified
 */
public class LicenseException extends Exception {
	public LicenseException() {
	}
}
