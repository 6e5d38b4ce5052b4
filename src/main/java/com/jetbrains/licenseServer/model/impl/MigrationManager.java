/*
 * Brings the database schema to a target version when Spring initializes the bean. The current
 * version lives in a one-row schema_info table, and entry i of the list moves the schema from
 * version i to i+1. A missing schema_info table is taken as a fresh database and stamped straight
 * to the target without running any migration. Otherwise it runs migrateUp forward or migrateDown
 * backward over the list on one statement, then stores the target.
 */
package com.jetbrains.licenseServer.model.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.StatementCallback;

public class MigrationManager extends JdbcTemplate implements InitializingBean {
  private List<Migration> migrations = new ArrayList<Migration>();
  /**
   * Defaults to the list length; setMigrations resets it, so an explicit setTargetVersion only
   * holds if called after setMigrations.
   */
  private int targetVersion;

  public void afterPropertiesSet() {
    super.afterPropertiesSet();


    execute(new StatementCallback() {
      public Object doInStatement(Statement statement) throws SQLException, DataAccessException {
        if (!JdbcUtil.tableExists(statement.getConnection(), "schema_info")) {
          // A fresh schema is assumed to already match the full migration list.
          assert targetVersion == migrations.size();
          logger.info("Initializing Database");
          statement.execute("CREATE TABLE schema_info (version INT DEFAULT 0)");
          statement.execute("INSERT INTO schema_info VALUES (" + targetVersion + ")");
          return null;
        }

        ResultSet resultSet = statement.executeQuery("SELECT version FROM schema_info");
        boolean hasData = resultSet.next();
        assert hasData;
        int version = resultSet.getInt("version");
        if (version == targetVersion) {
          // ok
          return null;
        }

        if (version < targetVersion) {
          // From version 3 to target 5 this runs entries 3 and 4.
          for (int i = version; i < targetVersion; i++) {
            Migration migration = migrations.get(i);
            logger.info("Migrating to version " + (i + 1) + " by " + migration.getClass().getName());
            migration.migrateUp(statement);
          }
        }
        else {
          // Going down from version 5 to 3 runs migrateDown on entries 4 then 3.
          for (int i = version; i > targetVersion; i--) {
            Migration migration = migrations.get(i - 1);
            logger.info("Migrating from version " + i + " by " + migration.getClass().getName());
            migration.migrateDown(statement);
          }
        }
        // Reached only after every step succeeds; an exception skips it and leaves the stored
        // version as it was.
        statement.execute("UPDATE schema_info SET version=" + targetVersion);
        return null;
      }
    });
  }

  public void setMigrations(List<Migration> migrations) {
    this.migrations = migrations;
    targetVersion = migrations.size();
  }

  public void setTargetVersion(int targetVersion) {
    this.targetVersion = targetVersion;
  }
}
