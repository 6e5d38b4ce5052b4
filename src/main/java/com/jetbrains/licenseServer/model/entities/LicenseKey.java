/*
 * Persists a license key string for a product family, together with a user name and a map of
 * messages. Ids come from the KEY_COUNTER row of SEQUENCE_CUSTOM. The two named queries list or
 * count the keys for one family id (?1).
 */
package com.jetbrains.licenseServer.model.entities;

import java.util.HashMap;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.TableGenerator;

@Entity
@NamedQueries( {@NamedQuery(name = "licenseKeys_byProductFamily",
                            query = "select k from LicenseKey k where k.productFamilyId = ?1"),
				@NamedQuery(name = "licenseKeys_countByProductFamily",
                            query = "select count(k) from LicenseKey k where k.productFamilyId = ?1")
})
public class LicenseKey {

  // This field maps to the LICENSE_KEY column, which is unique, non-null and at most 500
  // characters long.
  private String licenseKey;
  private String productFamilyId;
  private String userName;
  private HashMap<String, String> messages;

  // This field backs the generated primary key, which is distinct from the key text.
  private long keyId;

  @Basic
  public String getProductFamilyId() {
    return productFamilyId;
  }

  public void setProductFamilyId(String productFamilyId) {
    this.productFamilyId = productFamilyId;
  }

  // With an allocation size of 5, five ids are reserved per counter read, so ids can skip values.
  @Id
  @GeneratedValue(generator="LicKeyGen")
  @TableGenerator(
          name = "LicKeyGen",
          table = "SEQUENCE_CUSTOM",
          pkColumnName = "COUNTER_NAME",
          valueColumnName = "COUNTER_VALUE",
          pkColumnValue = "KEY_COUNTER",
          allocationSize = 5
  )
  public long getId() {
    return this.keyId;
  }

  public void setId(long newId) {
    this.keyId = newId;
  }

  // Because the column is unique, persisting the same key text twice fails.
  @Column(name = "LICENSE_KEY", unique = true, nullable = false, length = 500)
  public String getKey() {
    return licenseKey;
  }

  public void setKey(String key) {
    this.licenseKey = key;
  }

  @Basic
  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  // create leaves messages null, and family must be non-null because its UUID string is stored.
  public static LicenseKey create(ProductFamily family, String userName, String licenseKey) {
    LicenseKey key = new LicenseKey();
    key.setKey(licenseKey);
    key.setProductFamilyId(family.getId().toString());
    key.setUserName(userName);
    return key;
  }

  @Override
  public String toString() {
    // Returns the full key text, so any log line that prints this object contains the whole key.
    return licenseKey;
  }

  // A @Lob on a non-string type is stored in serialized form, so the keys and values must stay
  // serializable.
  @Lob
  @Basic
  public HashMap<String, String> getMessages() {
    return messages;
  }

  public void setMessages(HashMap<String, String> messages) {
    this.messages = messages;
  }
}
