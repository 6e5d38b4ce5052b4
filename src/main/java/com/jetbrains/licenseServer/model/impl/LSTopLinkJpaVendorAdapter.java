/*
 * Hands Spring's JPA setup a TopLink dialect that also translates TopLink optimistic lock failures
 * into Spring's optimistic-locking exception.
 */
package com.jetbrains.licenseServer.model.impl;

import oracle.toplink.essentials.exceptions.OptimisticLockException;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.orm.jpa.JpaDialect;
import org.springframework.orm.jpa.vendor.TopLinkJpaDialect;
import org.springframework.orm.jpa.vendor.TopLinkJpaVendorAdapter;

public class LSTopLinkJpaVendorAdapter extends TopLinkJpaVendorAdapter {
  // Also maps TopLink optimistic lock exceptions that the default dialect leaves untranslated
  private final JpaDialect jpaDialect = new TopLinkJpaDialect() {
    @Override
    public DataAccessException translateExceptionIfPossible(RuntimeException ex) {
      // The parent's mapping runs first, and the lock check applies only when it returns null, so
      // existing translations win.
      DataAccessException convertedEx = super.translateExceptionIfPossible(ex);
      if (convertedEx == null && ex instanceof OptimisticLockException) {
        // The original message and the exception itself are kept as the cause.
        convertedEx = new ObjectOptimisticLockingFailureException(ex.getMessage(), ex);
      }
      // Null means no translation for any other exception.
      return convertedEx;
    }
  };

  /**
   * Returns the same customized dialect instance on every call.
   */
  public JpaDialect getJpaDialect() {
    return jpaDialect;
  }
}
