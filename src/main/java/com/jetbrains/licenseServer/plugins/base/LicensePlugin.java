package com.jetbrains.licenseServer.plugins.base;

import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;
import com.brabelio.crypto.CodecBase;
import com.brabelio.crypto.DateUtil;
import com.brabelio.crypto.LicenseBase;

import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * Base class used for plugins that compute license tickets for particular
 * a family of products or product versions
 *
 */
public abstract class LicensePlugin {
  private final String modulus;

  public LicensePlugin(String modulus) {
    this.modulus = modulus;
  }

  public DecodedLicense decodeLicense(String licensee, String key) {
    if (key.length() == 0) return null;

    int index = 0;
    // Strip an optional numeric prefix before '-'
    int i = key.indexOf(45);
    if (0 <= i && i + 1 <= key.length()) {
      try {
        index = Integer.parseInt(key.substring(0, i));
        key = key.substring(i + 1);
      } catch (NumberFormatException ignored) {
      }
    }

    byte[] keyData;
    keyData = Base64.decodeBase64(key);
    if (keyData == null) return null;

    // Base64 -> Integer conversion
    BigInteger license;
    try {
      byte[] adjustedData = new byte[keyData.length + 1];
      adjustedData[0] = 0;
      System.arraycopy(keyData, 0, adjustedData, 1, keyData.length);
      license = new BigInteger(adjustedData);
    } catch (NumberFormatException e) {
      return null;
    }

    // String -> Integer conversion
    byte[] str = toAsciiBytes(licensee);
    BigInteger exp;
    try {
      exp = new BigInteger(str);
    } catch (NumberFormatException e) {
      return null;
    }

    // Force the exponent to be odd
    exp = exp.or(new BigInteger("1", 10));

    // Decipher license
    BigInteger mod = new BigInteger(modulus, 10);
    BigInteger decipheredLicense = license.modPow(exp, mod);

    if (decipheredLicense.equals(BigInteger.ZERO)) {
      return null;
    }

    // Compute checksum
    long cs1 = computeChecksum(licensee, "");
    long cs2 = decipheredLicense.intValue() & 0x0000FFFF;
    cs2 = cs2 % 65521;

    if (cs1 != cs2) {
      return null;
    }

    DecodedLicense license2 = new DecodedLicense();
    license2.productCode = getProductCode();
    license2.licenseType = (decipheredLicense.shiftRight(32).intValue() & 0x000000FF);
    license2.serialNumber = (decipheredLicense.shiftRight(88).intValue() & 0x7FFFFFFF);
    license2.edition = getEdition(decipheredLicense.shiftRight(120).intValue() & 0x000000FF);

    license2.licensee = licensee;
    int versionCode = decipheredLicense.shiftRight(72).intValue() & 0x0000FFFF;
    license2.majorVersion = getMajorVersion(versionCode);
    license2.minorVersion = getMinorVersion(versionCode);

    // Dates are packed as day << 11 | month << 7 | (year - 2003)
    int tmp = decipheredLicense.shiftRight(40).intValue() & 0x0000FFFF;
    license2.generationDate = CodecBase.makeDate(2003 + (tmp & 0x0000007F), (tmp >> 7 & 0xF) - 1, tmp >> 11);
    tmp = decipheredLicense.shiftRight(56).intValue() & 0x0000FFFF;
    if (tmp == 65535) {
      license2.expirationDate = null;
    } else {
      license2.expirationDate = CodecBase.makeDate(2003 + (tmp & 0x0000007F), (tmp >> 7 & 0xF) - 1, tmp >> 11);
    }

    tmp = decipheredLicense.shiftRight(136).intValue() & 0x0000FFFF;
    if (tmp == 0) {
      license2.subscriptionEndDate = null;
    } else {
      license2.subscriptionEndDate = CodecBase.makeDate(2003 + (tmp & 0x0000007F), (tmp >> 7 & 0xF) - 1, tmp >> 11);
    }

    return license2;
  }

  protected abstract int getMajorVersion(int versionCode);

  public abstract String getEdition(int editionCode);

  protected int getMinorVersion(int versionCode) {
    return 0;
  }

  protected abstract int getProductCode();

  private static byte[] toAsciiBytes(String s) {
    byte[] bytes = new byte[s.length()];
    for (int i = 0; i < s.length(); i++) {
      bytes[i] = (byte) (0x7f & s.charAt(i));
    }
    return bytes;
  }

  private static int computeChecksum(String licensee, String key) {
    int cs = 0;
    for (int i = 0; i < licensee.length(); i++) {
      cs = (cs << 7) + licensee.charAt(i);
      cs = cs % 65521;
    }
    for (int i = 0; i < key.length(); i++) {
      cs = (cs << 7) + key.charAt(i);
      cs = cs % 65521;
    }
    return cs;
  }

  protected String formatDate(Date date) {
    return DateFormat.getDateInstance().format(date);
  }

  public static final String EXPIRATION = "Expiration Date";
  public static final String GENERATION = "Generation Date";
  public static final String VERSION = "Version";
  public static final String LICENSED_TO = "Licensed to";
  public static final String VERSION_ISSUED = "Issued for version";
  public static final String VERSION_SUITS = "Suits to version";

  /**
   * Checks expiration date and adds it to report
   *
   * @param key
   * @param license
   * @param report
   * @return <code>true</code> if Expiration date is either null or in the future
   */
  protected boolean addExpirationInfo(String key, DecodedLicense license, TicketPlan report) {
    if (license.expirationDate != null) {
      if (license.expirationDate.before(DateUtil.now())) {
        report.addEntry(key, EXPIRATION, "Expired (" + formatDate(license.expirationDate) + ")");
        return false;
      }
      report.addEntry(key, EXPIRATION, formatDate(license.expirationDate));
    } else {
      report.addEntry(key, EXPIRATION, "never");
    }
    return true;
  }

  public boolean calculateTicket(TicketPlan report, String key, DecodedLicense license) {
    report.addEntry(key, GENERATION, formatDate(license.generationDate));

    report.addEntry(key, LICENSED_TO, license.licensee);
    StringBuilder v = new StringBuilder().append(license.majorVersion).append(".").append(license.minorVersion);
    if (license.edition != null) {
      v.append(" ").append(license.edition);
    }
    report.addEntry(key, VERSION_ISSUED, v.toString());

    if (!addExpirationInfo(key, license, report)) {
      return false;
    }

    TicketDescriptor ticket = createTicket(key, license);
    if (ticket != null) {
      addLicensee(ticket, key, license);
      VersionEdition version = ticket.getVersionEdition();
      v = new StringBuilder().append(version.code / 1000).append(".").append(version.code % 1000);
      if (version.edition != null) {
        v.append(" ").append(version.edition);
      }
      report.addEntry(key, VERSION_SUITS, v.toString());
      report.addTicket(ticket);
    }

    return true;
  }

  /**
   * Creates a ticket to be added to the report
   */
  protected TicketDescriptor createTicket(String key, DecodedLicense license) {
    int code = license.majorVersion * 1000 + license.minorVersion;
    return new TicketDescriptor(code, key, license.edition);
  }

  /**
   * Adds the licensee to the ticket
   */
  protected void addLicensee(TicketDescriptor ticket, String key, LicenseBase license) {
    ticket.put("Licensed to", license.licensee);
  }
}
