/*
 * Schema step that widens LICENSE_KEY in LICENSEKEY to 500 characters and keeps it unique, with
 * one path for MySQL and another for other databases.
 */
package com.jetbrains.licenseServer.model.impl.migrations;

import com.jetbrains.licenseServer.model.impl.Migration;

import java.sql.SQLException;
import java.sql.Statement;

public class EnlargeKeyColumnMigration implements Migration {
  public void migrateUp(Statement statement) throws SQLException {
    // On MySQL the values are copied into a new column, the old one is dropped, and CHANGE renames
    // the copy; the unique index covers only the first 200 characters of the key.
    if ("MySql".equalsIgnoreCase(statement.getConnection().getMetaData().getDatabaseProductName())) {
      statement.execute("ALTER TABLE LICENSEKEY ADD COLUMN LICENSEKEYNEW VARCHAR(500)");
      statement.execute("UPDATE LICENSEKEY SET LICENSEKEYNEW=LICENSE_KEY");
      statement.execute("ALTER TABLE LICENSEKEY DROP COLUMN LICENSE_KEY");
      statement.execute("ALTER TABLE LICENSEKEY CHANGE COLUMN LICENSEKEYNEW LICENSE_KEY VARCHAR(500)");
      statement.execute("ALTER TABLE LICENSEKEY ADD CONSTRAINT UNIQUE LICENSEKEY_KEY (LICENSE_KEY(200))");
    } else {
      try {
        // Other databases first try an in-place MODIFY; any exception falls back to the
        // copy-and-rename path.
        statement.execute("ALTER TABLE LICENSEKEY MODIFY LICENSE_KEY VARCHAR(500)");
      } catch (Exception e) {
        e.printStackTrace();
        // The NOT NULL DEFAULT '' lets the column be added to rows that already exist, and that
        // default is removed again after the rename.
        statement.execute("ALTER TABLE LICENSEKEY ADD COLUMN LICENSEKEYNEW VARCHAR(500) NOT NULL DEFAULT ''");
        statement.execute("UPDATE LICENSEKEY SET LICENSEKEYNEW=LICENSE_KEY");
        statement.execute("ALTER TABLE LICENSEKEY DROP COLUMN LICENSE_KEY");
        statement.execute("RENAME COLUMN LICENSEKEY.LICENSEKEYNEW TO LICENSE_KEY");
        statement.execute("ALTER TABLE LICENSEKEY ALTER COLUMN LICENSE_KEY WITH DEFAULT NULL");
        // The renamed copy starts without the uniqueness rule, so the constraint is added here.
        statement.execute("ALTER TABLE LICENSEKEY ADD CONSTRAINT LICENSEKEY_KEY UNIQUE (LICENSE_KEY)");
      }
    }
  }

  public void migrateDown(Statement statement) throws SQLException {
    // Throws on every call, so the step cannot be undone.
    throw new UnsupportedOperationException("Method migrateDown not implemented in " + getClass());
  }
}
