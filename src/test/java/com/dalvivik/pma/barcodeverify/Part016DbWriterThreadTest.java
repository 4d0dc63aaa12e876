package com.dalvivik.pma.barcodeverify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The external database writer of the barcode validator (016): rows queued for the JDBC database. */
class Part016DbWriterThreadTest {

  @Test
  void rowRejectedByTheDatabaseDoesNotHoldUpTheRowsAfterIt() throws Exception {
    String url = "jdbc:h2:mem:dbwriter;DB_CLOSE_DELAY=-1";
    try (Connection check = DriverManager.getConnection(url); Statement st = check.createStatement()) {
      st.execute("CREATE TABLE scans(id INT PRIMARY KEY)");
      DbWriterThread writer = new DbWriterThread(null) {
        void logError(String msg) {
        }
      };
      writer.jdbcUrl = url;
      writer.insertSql = "INSERT INTO scans VALUES(?)";
      writer.connect();
      writer.setDaemon(true);
      writer.enqueue(new Object[] {1});
      writer.enqueue(new Object[] {1});
      writer.enqueue(new Object[] {2});
      writer.start();

      int rows = 0;
      for (int i = 0; i < 50 && rows < 2; i++) {
        Thread.sleep(100);
        try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM scans")) {
          rs.next();
          rows = rs.getInt(1);
        }
      }
      assertEquals(2, rows);
    }
  }
}
