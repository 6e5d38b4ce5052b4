// Stand-in for the maker's licence validation library, which cannot be had. A licence server's
// stand-in always refuses: it decodes no key.
package app.license.validation;

import com.brabelio.crypto.LicenseException;

public class LicenseDecoder {
  public LicenseInfo decodeLicense(String key) throws LicenseException {
    throw new LicenseException();
  }
}
