package com.jetbrains.licenseServer.model.entities;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Entities store this family's id in string form as their productFamilyId.
 */
public class ProductFamily {
  private final String name;
  private final UUID id;
  /**
   * Flag indicates that usage report needs to be updated.
   */
  private final AtomicBoolean usageReportUpdateRequired = new AtomicBoolean(false);

  public ProductFamily(String name, @NotNull UUID id) {
    this.name = name;
    this.id = id;
  }

  public String getName() {
    return name;
  }

  @NotNull
  public UUID getId() {
    return this.id;
  }

  /**
   * Signals that usage report have to be reinitialized.
   */
  public void setUsageReportUpdateRequired() {
    this.usageReportUpdateRequired.set(true);
  }

  /**
   * Resets flag, that is used for usage report initialization signalling.
   * Method is used for check and reset.
   *
   * @return true if report have to be reinitialized
   */
  public boolean resetUsageReportUpdateRequired() {
    // Check and reset happen in one atomic step. Concurrent callers therefore see true only once
    // per set.
    return this.usageReportUpdateRequired.getAndSet(false);
  }
}
