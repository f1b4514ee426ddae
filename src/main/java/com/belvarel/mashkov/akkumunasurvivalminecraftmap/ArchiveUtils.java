/*
 * Copies a stream to a file and unpacks a zip file into a folder, for the pack install in
 * MainActivity. That install calls copyFile to put the asset archive on disk, then calls unzip on
 * that copy. Neither method throws: unzip returns false and copyFile returns null on an I/O error.
 */
package com.belvarel.mashkov.akkumunasurvivalminecraftmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveUtils {

    /**
     * Writes each entry under destinationFolder with the archive's first path segment removed,
     * creating folders as needed. Any I/O error, including an entry that resolves outside the
     * folder, stops the loop and gives false, and entries already written stay on disk.
     */
    public static Boolean unzip(String sourceFile, String destinationFolder) {
        int current;
        ZipInputStream zipIn = null;
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));
            ZipEntry ze;
            byte[] buffer = new byte[0x2000];
            while ((ze = zipIn.getNextEntry()) != null) {
                String fileName = ze.getName();
                // drop the archive's top-level folder from the entry path
                fileName = fileName.substring(fileName.indexOf("/") + 1);
                File file = new File(destinationFolder, fileName);
                if (!isInside(new File(destinationFolder), file))
                    throw new IOException("Entry outside destination folder: " + ze.getName());
                // A file entry needs its parent folder to exist, since FileOutputStream does not
                // create missing folders.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fileOut = new FileOutputStream(file);
                try {
                    while ((current = zipIn.read(buffer)) != -1)
                        fileOut.write(buffer, 0, current);
                } finally {
                    fileOut.close();
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (zipIn != null)
                try {
                    zipIn.close();
                } catch (IOException e) {
                }
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator is appended to
     * the base so that "/a/b" does not count "/a/bc/x" as inside, and the base itself counts as
     * inside.
     */
    private static boolean isInside(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns the written file, or null on an I/O error; both streams are closed either way.
     */
    public static File copyFile(InputStream input, String destination) {
        File file = null;
        try {
            file = new File(destination);
            OutputStream out = new FileOutputStream(file);
            try {
                int read;
                byte[] bytes = new byte[1024];
                while ((read = input.read(bytes)) > 0)
                    out.write(bytes, 0, read);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file = null;
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                }
        }
        return file;
    }
}
