package com.jetbrains.licenseServer.model.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcUtil {
  /**
   * @return true if the database holds a table of that name, in any letter case
   */
  public static boolean tableExists(Connection connection, String tableName) throws SQLException {
    ResultSet tables = connection.getMetaData().getTables(null, null, null, new String[]{"TABLE"});
    try {
      while (tables.next()) {
        if (tableName.equalsIgnoreCase(tables.getString("TABLE_NAME"))) {
          return true;
        }
      }
      return false;
    } finally {
      tables.close();
    }
  }
}
