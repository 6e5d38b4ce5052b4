/*
 * Schema step that adds a MESSAGES BLOB column of up to 64000 bytes to LICENSEKEY; it cannot be
 * reversed.
 */
package com.jetbrains.licenseServer.model.impl.migrations;

import com.jetbrains.licenseServer.model.impl.Migration;

import java.sql.SQLException;
import java.sql.Statement;

public class AddLicenseKeyMessagesMigration implements Migration {
  public void migrateUp(Statement statement) throws SQLException {
    statement.execute("ALTER TABLE LICENSEKEY ADD COLUMN MESSAGES BLOB(64000)");
  }

  public void migrateDown(Statement statement) throws SQLException {
    // Throws on every call, so the manager cannot step down past this migration.
    throw new UnsupportedOperationException("Method migrateDown not implemented in " + getClass());
  }
}
