/*
 * Schema step that makes LICENSE_KEY non-null and unique in LICENSEKEY: it deletes rows that
 * repeat an already seen key, then adds the LICENSEKEY_KEY constraint.
 */
package com.jetbrains.licenseServer.model.impl.migrations;

import com.jetbrains.licenseServer.model.impl.Migration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AddLicenseKeyIsUniqueConstraintMigration implements Migration {
  public void migrateUp(Statement statement) throws SQLException {
    statement.execute("ALTER TABLE LICENSEKEY ALTER COLUMN LICENSE_KEY NOT NULL");
    ResultSet resultSet = statement.executeQuery("SELECT ID, LICENSE_KEY FROM LICENSEKEY");
    // Maps each row id to its key; HashMap iteration order is unspecified, so which row of a
    // duplicate pair survives is not fixed.
    Map<String, String> keys = new HashMap<String, String>();
    while (resultSet.next()) {
      keys.put(resultSet.getString(1), resultSet.getString(2));
    }
    Set<String> processed = new HashSet<String>();
    for (String id : keys.keySet()) {
      String key = keys.get(id);
      // The first id seen for a key is kept; any later id with the same key is deleted.
      if (processed.contains(key)) {
        int count = statement.executeUpdate("DELETE FROM LICENSEKEY WHERE ID = " + id);
        assert count == 1;
      } else {
        processed.add(key);
      }
    }
    // Added only after the duplicates are gone, since the constraint cannot be added over repeated
    // keys.
    statement.execute("ALTER TABLE LICENSEKEY " +
               "ADD CONSTRAINT LICENSEKEY_KEY " +
               "UNIQUE (LICENSE_KEY)");
  }

  public void migrateDown(Statement statement) throws SQLException {
    // Throws on every call, so the step cannot be undone.
    throw new UnsupportedOperationException("Method migrateDown not implemented in " + getClass());
  }
}
