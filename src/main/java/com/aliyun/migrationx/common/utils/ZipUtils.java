/*
 * Unpacks a zip archive into a fresh temporary directory whose name starts with "unzip",
 * recreating each entry's relative path beneath it. Nothing here deletes that directory, so the
 * caller owns it.
 */
package com.aliyun.migrationx.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archive helpers.
 */
public class ZipUtils {

    /**
     * Unpacks the archive into a new temporary directory and returns that directory. A file that is
     * no zip throws java.util.zip.ZipException.
     */
    public static File decompress(File zipFile) throws IOException {
        Path targetDir = Files.createTempDirectory("unzip");
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = targetDir.resolve(entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries are optional in a zip or may follow their files, so each
                    // file also creates its parent folders below.
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        // Files.copy without options throws FileAlreadyExistsException when two
                        // entries resolve to the same path.
                        Files.copy(in, target);
                    }
                }
            }
        }
        return targetDir.toFile();
    }
}
