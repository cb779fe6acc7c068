/*
 * Uses one static JDBC connection that every method shares, so open must be called first. begin
 * switches off auto-commit so the inserts that follow become one transaction, and commit makes
 * them durable. Each document is stored as its raw ZFO bytes together with its message ID and the
 * name of its type, and hasDownloadedReceivedMessage lets a caller skip messages already stored as
 * Received.
 */
package cz.aldano.isds2mail.free;

import cz.aldano.isdsclient.ZfoException;
import cz.aldano.isdsclient.ZfoParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Record of the documents the program has processed, kept in the SQLite file named by
 * Config.database.
 */
public class Database {

    public enum DocumentType {
        Received, Sent, Receipt
    }

    private static Connection conn;

    /**
     * Opens the database file, creating it and its table when missing.
     */
    public static void open() throws SQLException {
        // Each open replaces the shared connection, and the table is created only when missing, so
        // opening an existing file keeps its rows.
        conn = DriverManager.getConnection("jdbc:sqlite:" + Config.database);
        Statement st = conn.createStatement();
        try {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS documents ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "message_id TEXT NOT NULL, "
                    + "document_type TEXT NOT NULL, "
                    + "zfo BLOB NOT NULL, "
                    + "stored TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        } finally {
            st.close();
        }
    }

    public static void begin() throws SQLException {
        // The connection stays in manual mode after commit, until it is closed.
        conn.setAutoCommit(false);
    }

    public static void commit() throws SQLException {
        conn.commit();
    }

    /**
     * Work that was not committed is rolled back.
     */
    public static void close() throws SQLException {
        conn.close();
        conn = null;
    }

    public static boolean hasDownloadedReceivedMessage(String dmID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(
                "SELECT 1 FROM documents WHERE message_id = ? AND document_type = ?");
        try {
            ps.setString(1, dmID);
            // Only rows typed Received match, so a stored Sent copy or a receipt with the same
            // message ID does not count.
            ps.setString(2, DocumentType.Received.name());
            ResultSet rs = ps.executeQuery();
            return rs.next();
        } finally {
            ps.close();
        }
    }

    public static void storeZfoDocument(byte[] zfo, DocumentType type) throws SQLException, ZfoException {
        // The message ID is parsed from the ZFO before anything is written, so a ZfoException
        // leaves the table untouched; the table has no unique key, so storing one document twice
        // adds a second row.
        String dmID = ZfoParser.parseZfo(zfo).getDmDm().getDmID();
        PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO documents (message_id, document_type, zfo) VALUES (?, ?, ?)");
        try {
            ps.setString(1, dmID);
            // The type is stored by enum name, so renaming a constant stops it matching rows
            // already stored.
            ps.setString(2, type.name());
            ps.setBytes(3, zfo);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    public static void storeReceipt(byte[] zfo) throws SQLException, ZfoException {
        storeZfoDocument(zfo, DocumentType.Receipt);
    }
}
