package com.brabelio.crypto;

import com.jetbrains.licenseServer.plugins.dotcover.DotCoverDecoder;

import java.math.BigInteger;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class LicenseVerificationTest {
  private static final String UNSIGNED_KEY = "QUJDREVGR0hJSktMTU5PUA==";

  private interface Verification {
    void run() throws LicenseException;
  }

  private static void assertRefused(Verification verification) {
    try {
      verification.run();
      fail("key was accepted");
    } catch (LicenseException expected) {
    }
  }

  @Test
  public void keysThatCannotBeVerifiedAreRefused() {
    assertRefused(new Verification() {
      public void run() throws LicenseException {
        LicenseVerifier.verifyLicense("not a key!", "John");
      }
    });
    assertRefused(new Verification() {
      public void run() throws LicenseException {
        LicenseVerifier.verifyLicense(UNSIGNED_KEY, "John");
      }
    });
    assertRefused(new Verification() {
      public void run() throws LicenseException {
        LegacyLicenseVerifier.verifyLegacyLicense(UNSIGNED_KEY, "John");
      }
    });
    assertNull(new DotCoverDecoder().decodeLicense("John", "12-" + UNSIGNED_KEY));
    assertNull(new DotCoverDecoder().decodeLicense("John", ""));
  }

  private static int packDate(int year, int month, int day) {
    return day << 11 | month << 7 | (year - 2003);
  }

  private static byte[] fields(int subscriptionEnd) {
    return BigInteger.valueOf(subscriptionEnd).shiftLeft(136)
        .or(BigInteger.valueOf(5001).shiftLeft(72))
        .or(BigInteger.valueOf(65535).shiftLeft(56))
        .or(BigInteger.valueOf(packDate(2014, 3, 15)).shiftLeft(40))
        .or(BigInteger.valueOf(7).shiftLeft(32)).toByteArray();
  }

  @Test
  public void fieldsAreReadAtThePluginsBitOffsets() throws LicenseException {
    LicenseData data = new LicenseData();
    LicenseCodec.verifyExpiration(fields(packDate(2015, 3, 14)), data, "John", -1);
    assertEquals("John", data.licensee);
    assertEquals(7, data.licenseType);
    assertEquals(5, data.majorVersion);
    assertEquals(1, data.minorVersion);
    assertEquals(DateUtil.of(2014, 2, 15), data.generated);
    assertNull(data.expiration);
    assertEquals(DateUtil.of(2015, 2, 14), data.maintenanceDue);

    LicenseCodec.verifyExpiration(fields(packDate(2015, 3, 14)), data, "John", 365);
    assertEquals(DateUtil.of(2015, 2, 15), data.expiration);

    final LicenseData withoutSubscription = new LicenseData();
    assertRefused(new Verification() {
      public void run() throws LicenseException {
        LicenseCodec.verifyExpiration(fields(0), withoutSubscription, "John", -1);
      }
    });
  }
}
