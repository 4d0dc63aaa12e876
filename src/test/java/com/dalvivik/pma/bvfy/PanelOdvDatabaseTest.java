package com.dalvivik.pma.bvfy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class PanelOdvDatabaseTest {

	private static final String URL = "jdbc:h2:mem:odvexport;DB_CLOSE_DELAY=-1";

	/** A queued barcode record is written by the export thread into the configured JDBC table. */
	@Test
	void barcodeRecordIsExported() throws Exception {
		System.setProperty("OdvJdbcDriver", "org.h2.Driver");
		System.setProperty("OdvJdbcUrl", URL);
		System.setProperty("OdvJdbcDbName", "ODV");
		System.setProperty("OdvJdbcDbFields", "DecodedData,Deviation#");
		try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ODV(DecodedData VARCHAR(64), Deviation INT)");
		}
		OdvExternalDatabase db = new OdvExternalDatabase(null);
		assertArrayEquals(new boolean[] { false, false, true }, db.getPropertyInts()); // Format, DecodedData, Deviation#
		assertTrue(db.open());
		db.start();
		db.add(new Object[] { "ODV Long Report", "0123456789", Integer.valueOf(-3) });
		try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
			int rows = 0;
			for (int i = 0; i < 100 && rows == 0; i++) {
				Thread.sleep(100);
				try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM ODV")) {
					rs.next();
					rows = rs.getInt(1);
				}
			}
			try (ResultSet rs = s.executeQuery("SELECT DecodedData, Deviation FROM ODV")) {
				assertTrue(rs.next());
				assertEquals("0123456789", rs.getString(1));
				assertEquals(-3, rs.getInt(2));
			}
		} finally {
			db.close();
		}
	}

	/** A decoded value holding a tab and a line break is read back from the backlog as one field. */
	@Test
	void valueWithTabAndLineBreakStaysOneField() throws Exception {
		OdvExternalDatabase db = new OdvExternalDatabase(null);
		db.backlog.add(new Object[] { "ODV Long Report", "01\t23\n45", Integer.valueOf(-3) });
		try {
			assertArrayEquals(new Object[] { "ODV Long Report", "01 23 45", Integer.valueOf(-3) }, db.backlog.get());
		} finally {
			db.backlog.close();
		}
	}
}
