// Stand-in for the maker's licence validation library, which cannot be had: the fields of a key it
// has decoded. The stand-in decodes none, so only a plugin's own upgrade makes one.
package app.license.validation;

import java.util.Date;

public class LicenseInfo {
  private final String customerId;
  private final String edition;
  private final Date expirationDate;
  private final Date generationDate;
  private final int productId;
  private final String licensee;
  private final int version;
  private final int serialNumber;

  public LicenseInfo(String customerId, String edition, Date expirationDate, Date generationDate, int productId,
                     String licensee, int version, int serialNumber) {
    this.customerId = customerId;
    this.edition = edition;
    this.expirationDate = expirationDate;
    this.generationDate = generationDate;
    this.productId = productId;
    this.licensee = licensee;
    this.version = version;
    this.serialNumber = serialNumber;
  }

  public String getCustomerId() {
    return customerId;
  }

  public String getEdition() {
    return edition;
  }

  public Date getExpirationDate() {
    return expirationDate;
  }

  public Date getGenerationDate() {
    return generationDate;
  }

  public int getProductId() {
    return productId;
  }

  public int getProductCode() {
    return productId;
  }

  public String getLicensee() {
    return licensee;
  }

  public int getVersion() {
    return version;
  }
}
