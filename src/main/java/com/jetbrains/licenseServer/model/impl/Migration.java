/*
 * One step of schema change, run forward by migrateUp or backward by migrateDown on a shared JDBC
 * statement.
 */
package com.jetbrains.licenseServer.model.impl;

import java.sql.SQLException;
import java.sql.Statement;

public interface Migration {
  void migrateUp(Statement statement) throws SQLException;
  void migrateDown(Statement statement) throws SQLException;

}
