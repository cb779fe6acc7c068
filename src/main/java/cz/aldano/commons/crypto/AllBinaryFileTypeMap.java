/*
 * A javax.activation FileTypeMap whose two lookups return one constant, so neither a file's name
 * nor its contents changes the content type it reports.
 */
package cz.aldano.commons.crypto;

import java.io.File;

import javax.activation.FileTypeMap;

/**
 * Types every file as application/octet-stream, whatever its name.
 */
public class AllBinaryFileTypeMap extends FileTypeMap {

    private static final String BINARY = "application/octet-stream";

    @Override
    public String getContentType(File file) {
        return BINARY;
    }

    @Override
    public String getContentType(String filename) {
        return BINARY;
    }
}
