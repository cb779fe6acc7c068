/*
 * Holds the program's settings in static fields that any class can read, as Database does with
 * Config.database, so load must run before such reads. It reads the file through a UTF-8 reader,
 * so non-ASCII values keep their characters. Most fields are overwritten on each load, but
 * isds_environment and mail_to are set only when their key is present, and load never touches
 * tmpdir.
 */
package cz.aldano.isds2mail.free;

import cz.aldano.isdsclient.ISDSClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Program settings, read from a plain "key = value" file whose keys are the field names below. A
 * missing key leaves the field null or false.
 */
public class Config {

    public static String isds_username;
    public static String isds_password;
    // PKCS#12 client certificate, optional
    public static String isds_keystore;
    public static String isds_keystore_password;
    // "testing" or "production"
    public static ISDSClient.SetupBase isds_environment;

    public static String mail_from;
    public static String[] mail_to;
    public static String smtp_server;
    public static String smtp_login;
    public static String smtp_password;

    public static boolean sendByEmail;
    public static String received_output_dir;
    public static String sent_output_dir;
    public static boolean notifyAfterDownload;
    public static boolean appendMessageNumber;
    public static boolean reportEmptyBox;
    public static String log4jprop;
    public static String database;

    // Set by Main for the download action
    public static File tmpdir;

    public static void load(File f) throws IOException {
        Properties p = new Properties();
        InputStreamReader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
        try {
            p.load(r);
        } finally {
            r.close();
        }

        isds_username = p.getProperty("isds_username");
        isds_password = p.getProperty("isds_password");
        isds_keystore = p.getProperty("isds_keystore");
        isds_keystore_password = p.getProperty("isds_keystore_password");
        // When the key is absent the previous value stays, unlike the plain fields above, which
        // become null.
        if (p.getProperty("isds_environment") != null) {
            isds_environment = ISDSClient.SetupBase.getInstance(p.getProperty("isds_environment"));
        }

        mail_from = p.getProperty("mail_from");
        if (p.getProperty("mail_to") != null) {
            // Trimmed, then split on commas with any spaces around them, so " a@x , b@y " gives
            // {"a@x", "b@y"}; a blank value gives one empty string.
            mail_to = p.getProperty("mail_to").trim().split("\\s*,\\s*");
        }
        smtp_server = p.getProperty("smtp_server");
        smtp_login = p.getProperty("smtp_login");
        smtp_password = p.getProperty("smtp_password");

        // parseBoolean is true only for "true" in any letter case, so a missing key or a value
        // such as "yes" gives false.
        sendByEmail = Boolean.parseBoolean(p.getProperty("sendByEmail"));
        received_output_dir = p.getProperty("received_output_dir");
        sent_output_dir = p.getProperty("sent_output_dir");
        notifyAfterDownload = Boolean.parseBoolean(p.getProperty("notifyAfterDownload"));
        appendMessageNumber = Boolean.parseBoolean(p.getProperty("appendMessageNumber"));
        reportEmptyBox = Boolean.parseBoolean(p.getProperty("reportEmptyBox"));
        log4jprop = p.getProperty("log4jprop");
        database = p.getProperty("database");
    }
}
