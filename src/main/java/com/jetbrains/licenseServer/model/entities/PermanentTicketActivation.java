/*
 * Stores one activation code per product family and e-mail pair, which together form the key. The
 * named query looks up that row by family id (?1) and e-mail (?2), so it matches at most one row.
 */
package com.jetbrains.licenseServer.model.entities;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@NamedQueries( {@NamedQuery(name = "ticketActivation_ByProductFamilyAndEmail",
                            query = "select a from PermanentTicketActivation a where a.productFamilyId = ?1 and a.email = ?2"),
                            })

public class PermanentTicketActivation {

  private String productFamilyId;
  private String email;
  private String activationCode;

  @Id
  @Basic
  public String getProductFamilyId() {
    return productFamilyId;
  }

  public void setProductFamilyId(String productFamilyId) {
    this.productFamilyId = productFamilyId;
  }


  @Id
  @Basic
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  // The activation code is a plain column and is not part of the key.
  @Basic
  public String getActivationCode() {
    return activationCode;
  }

  public void setActivationCode(String activationCode) {
    this.activationCode = activationCode;
  }
}
