/*
 * Schema step that adds a numeric ID column to LICENSEKEY and numbers the existing rows from the
 * SEQ_GEN counter, then advances that counter past the ids it used.
 */
package com.jetbrains.licenseServer.model.impl.migrations;

import com.jetbrains.licenseServer.model.impl.Migration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AddLicenseKeyIdMigration implements Migration {
  public void migrateUp(Statement statement) throws SQLException {
    // The default of 0 lets the NOT NULL column be added to rows that already exist.
    statement.execute("ALTER TABLE LICENSEKEY ADD COLUMN ID BIGINT NOT NULL DEFAULT 0");
    ResultSet resultSet = statement.executeQuery("SELECT SEQ_COUNT FROM SEQUENCE WHERE SEQ_NAME = 'SEQ_GEN'");
    boolean hasData = resultSet.next();
    assert hasData;
    int seqVal = resultSet.getInt("SEQ_COUNT");
    // All keys are read into a list first, and the updates then run on a separate prepared
    // statement.
    resultSet = statement.executeQuery("SELECT LICENSE_KEY FROM LICENSEKEY");
    List<String> keys = new ArrayList<String>();
    while (resultSet.next()) {
      keys.add(resultSet.getString(1));
    }
    // With SEQ_COUNT 50 and three keys, the rows get ids 51, 52 and 53, nextVal ends at 54 and the
    // counter is set to 55.
    int nextVal = seqVal + 1;
    PreparedStatement update = statement.getConnection().prepareStatement("UPDATE LICENSEKEY SET ID = ? WHERE LICENSE_KEY=?");
    try {
      for (String key : keys) {
        update.setInt(1, nextVal);
        update.setString(2, key);
        int count = update.executeUpdate();
        // Each key must match exactly one row.
        assert count == 1;
        nextVal++;
      }
    } finally {
      update.close();
    }
    statement.execute("UPDATE SEQUENCE SET SEQ_COUNT = " + (nextVal + 1) + " WHERE SEQ_NAME = 'SEQ_GEN'");
  }

  public void migrateDown(Statement statement) throws SQLException {
    // Reverses the step by dropping the ID column.
    statement.execute("ALTER TABLE LICENSEKEY DROP COLUMN ID");
  }
}
