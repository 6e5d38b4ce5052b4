package com.jetbrains.licenseServer.model.impl;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.Assert.assertEquals;

public class MigrationManagerTest {

  /**
   * Runs the migration manager as applicationContext.xml sets it up, on the given database
   */
  private static JdbcTemplate migrate(String database, String... setup) {
    DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:derby:memory:" + database + ";create=true");
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    for (String sql : setup) {
      jdbc.execute(sql);
    }
    DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
    new XmlBeanDefinitionReader(beans).loadBeanDefinitions("applicationContext.xml");
    beans.removeBeanDefinition("dataSource");
    beans.registerSingleton("dataSource", dataSource);
    beans.getBean("migrationManager");
    return jdbc;
  }

  @Test
  public void freshDatabaseStartsAtTheLastVersion() {
    assertEquals(12, migrate("freshDatabase").queryForInt("SELECT version FROM schema_info"));
  }

  @Test
  public void olderDatabaseIsMigratedUp() {
    JdbcTemplate jdbc = migrate("olderDatabase",
        "CREATE TABLE schema_info (version INT DEFAULT 0)",
        "INSERT INTO schema_info VALUES (9)",
        "CREATE TABLE TICKET (ID BIGINT NOT NULL PRIMARY KEY)",
        "CREATE TABLE LICENSEKEY (ID BIGINT NOT NULL PRIMARY KEY, LICENSE_KEY VARCHAR(500))",
        "INSERT INTO TICKET VALUES (1)");
    assertEquals(12, jdbc.queryForInt("SELECT version FROM schema_info"));
    assertEquals(0, jdbc.queryForInt("SELECT IS_PERMANENT FROM TICKET WHERE EMAIL IS NULL"));
    assertEquals(0, jdbc.queryForInt("SELECT COUNT(DISPLAYKEY) FROM LICENSEKEY"));
  }
}
