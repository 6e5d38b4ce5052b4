/*
 * Persists one e-mail address on a product family's list. The family id and the address together
 * form the key, and the named query returns every entry for one family id.
 */
package com.jetbrains.licenseServer.model.entities;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@NamedQueries( {
    @NamedQuery(name = "get_emailWhiteList_byProductFamily",
        query = "select e from EmailListEntry e where e.productFamilyId = ?1")
})
public class EmailListEntry {

  private String productFamilyId;
  private String email;

  @Id
  public String getProductFamilyId() {
    return productFamilyId;
  }

  public void setProductFamilyId(String productFamilyId) {
    this.productFamilyId = productFamilyId;
  }

  // Because there are two @Id getters, the same address can appear under different families but
  // only once within a family.
  @Id
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  // family must be non-null, and its UUID is stored in string form.
  public static EmailListEntry create(ProductFamily family, String email) {
    EmailListEntry entry = new EmailListEntry();
    entry.setEmail(email);
    entry.setProductFamilyId(family.getId().toString());
    return entry;
  }

  @Override
  public String toString() {
    // Prints the family id and the address separated by a colon.
    return productFamilyId + ":" + email;
  }
}
