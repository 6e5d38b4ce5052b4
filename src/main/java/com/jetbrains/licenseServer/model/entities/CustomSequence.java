/*
 * Maps one row of the SEQUENCE_CUSTOM table, which holds a named counter and its current value.
 * The table generators in HistoryEntry and LicenseKey use this same table and these columns, under
 * the counter names HISTORY_COUNTER and KEY_COUNTER.
 */
package com.jetbrains.licenseServer.model.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SEQUENCE_CUSTOM")
public class CustomSequence {

  private String counterName;
  private long counterValue;

  /**
   * The annotations sit on getters, so the provider uses property access.
   */
  @Id
  @Column(name = "COUNTER_NAME", length = 50)
  public String getCounterName() {
    return counterName;
  }

  public void setCounterName(String counterName) {
    this.counterName = counterName;
  }

  @Column(name = "COUNTER_VALUE")
  public long getCounterValue() {
    return counterValue;
  }

  public void setCounterValue(long counterValue) {
    this.counterValue = counterValue;
  }
}
