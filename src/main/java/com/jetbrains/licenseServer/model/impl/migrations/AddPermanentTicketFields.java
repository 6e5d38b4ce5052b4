/*
 * Schema step that adds an EMAIL column and an IS_PERMANENT flag to TICKET, matching the entity's
 * email and permanent properties.
 */
package com.jetbrains.licenseServer.model.impl.migrations;

import com.jetbrains.licenseServer.model.impl.Migration;

import java.sql.SQLException;
import java.sql.Statement;

public class AddPermanentTicketFields implements Migration {
  public void migrateUp(Statement statement) throws SQLException {
    statement.execute("ALTER TABLE TICKET ADD COLUMN EMAIL VARCHAR(255)");
    // The default of 0 makes existing tickets non-permanent.
    statement.execute("ALTER TABLE TICKET ADD COLUMN IS_PERMANENT SMALLINT DEFAULT 0");
  }

  public void migrateDown(Statement statement) throws SQLException {
    // Throws on every call, so the step cannot be undone.
    throw new UnsupportedOperationException("Method migrateDown not implemented in " + getClass());
  }
}
