/*
 * Schema step that, on MySQL only, redefines LICENSE_KEY as a unique, non-null latin1
 * VARCHAR(600); other databases are left untouched.
 */
package com.jetbrains.licenseServer.model.impl.migrations;

import com.jetbrains.licenseServer.model.impl.Migration;

import java.sql.SQLException;
import java.sql.Statement;

public class AddLicenseKeyColumnEncodingMigration implements Migration {
  public void migrateUp(Statement statement) throws SQLException {
    // The product name is matched ignoring case; CHANGE is MySQL syntax, hence the guard.
    if ("MySql".equalsIgnoreCase(statement.getConnection().getMetaData().getDatabaseProductName())) {
      statement.execute("ALTER TABLE LICENSEKEY CHANGE LICENSE_KEY LICENSE_KEY VARCHAR(600) CHARACTER SET latin1 NOT NULL UNIQUE");
    }
  }

  public void migrateDown(Statement statement) throws SQLException {
    // Throws on every call, so the step cannot be undone.
    throw new UnsupportedOperationException("Method migrateDown not implemented in " + getClass());
  }
}
