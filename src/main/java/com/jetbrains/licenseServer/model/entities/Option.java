/*
 * Maps one key–value pair in the OPTIONS table, with the key as the primary key in OPTION_KEY.
 */
package com.jetbrains.licenseServer.model.entities;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "OPTIONS")
public class Option {

  private String optionValue;
  private String optionKey;

  /**
   * The value uses the provider's default column name and may be null.
   */
  @Basic
  public String getValue() {
    return optionValue;
  }

  public void setValue(String value) {
    this.optionValue = value;
  }

  @Id
  @Column(name = "OPTION_KEY")
  public String getKey() {
    return optionKey;
  }

  public void setKey(String key) {
    this.optionKey = key;
  }
}
