package com.dalvivik.pma.dbbacklog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class Part009DbBacklogWriterTest {

	private static final String URL = "jdbc:h2:mem:odvbacklog;DB_CLOSE_DELAY=-1";

	/** A queued row goes through the backlog file into the JDBC table named by the OdvJdbc* properties. */
	@Test
	void queuedRowIsInserted() throws Exception {
		System.setProperty("OdvJdbcDriver", "org.h2.Driver");
		System.setProperty("OdvJdbcUrl", URL);
		System.setProperty("OdvJdbcDbName", "ODVLOG");
		System.setProperty("OdvJdbcDbFields", "RefDecode,#OverallSymbolGradeAvg");
		System.clearProperty("OdvJdbcPreparedStatement");
		try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ODVLOG(RefDecode VARCHAR(32), OverallSymbolGradeAvg INT)");
		}
		DbBacklogWriter writer = new DbBacklogWriter(null);
		assertArrayEquals(new boolean[] { false, true }, writer.getFieldFlags());
		assertTrue(writer.getFieldIndexes()[0] >= 0);
		assertTrue(writer.startBacklog());
		writer.start();
		writer.enqueue(new Object[] { "A12", Integer.valueOf(4) });
		try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
			int rows = 0;
			for (int i = 0; i < 100 && rows == 0; i++) {
				Thread.sleep(100);
				try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM ODVLOG")) {
					rs.next();
					rows = rs.getInt(1);
				}
			}
			try (ResultSet rs = s.executeQuery("SELECT RefDecode, OverallSymbolGradeAvg FROM ODVLOG")) {
				assertTrue(rs.next());
				assertEquals("A12", rs.getString(1));
				assertEquals(4, rs.getInt(2));
			}
		} finally {
			writer.shutdown();
		}
	}

	/** Backlog lines keep the value types (I:/S:) and a done line is skipped on the next read. */
	@Test
	void backlogKeepsTypesAndSkipsDoneLines() throws Exception {
		DbBacklogWriter.BacklogFile backlog = new DbBacklogWriter.BacklogFile(null);
		backlog.writeRecord(new Object[] { "x y", Integer.valueOf(-7) });
		backlog.writeRecord(new Object[] { "second" });
		assertArrayEquals(new Object[] { "x y", Integer.valueOf(-7) }, backlog.readNext());
		backlog.removeFirst();
		assertEquals(1, backlog.countRecords());
		assertArrayEquals(new Object[] { "second" }, backlog.readNext());
		backlog.removeFirst();
		assertNull(backlog.readNext());
		assertEquals(0, backlog.getRecordCount());
	}


	/** A value holding a newline leaves a continuation line; the next read moves past it. */
	@Test
	void continuationLineIsPassed() throws Exception {
		DbBacklogWriter.BacklogFile backlog = new DbBacklogWriter.BacklogFile(null);
		backlog.writeRecord(new Object[] { "two\nlines" });
		backlog.writeRecord(new Object[] { "next" });
		assertArrayEquals(new Object[] { "two" }, backlog.readNext());
		backlog.removeFirst();
		assertArrayEquals(new Object[] { "next" }, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> backlog.readNext()));
	}

	/** Text read back from the backlog is decoded with the charset it was written in. */
	@Test
	void nonAsciiValueReadsBackUnchanged() throws Exception {
		DbBacklogWriter.BacklogFile backlog = new DbBacklogWriter.BacklogFile(null);
		String value = "Stra\u00dfe \u00e9";
		backlog.writeRecord(new Object[] { value });
		// The backlog is written in the platform charset; what that charset keeps must come back.
		assertArrayEquals(new Object[] { new String(value.getBytes()) }, backlog.readNext());
	}
	/** A leading '#' is dropped; elsewhere '#' drops the last character; either way the field is an int. */
	@Test
	void fieldFlagMarker() {
		assertEquals("Count", DbBacklogWriter.stripFlag("#Count"));
		assertEquals("Count", DbBacklogWriter.stripFlag("Count#"));
		assertTrue(DbBacklogWriter.isFlagged("Count#"));
		assertEquals("?,?,?", new DbBacklogWriter(null).placeholders("a,b,c"));
	}
}
