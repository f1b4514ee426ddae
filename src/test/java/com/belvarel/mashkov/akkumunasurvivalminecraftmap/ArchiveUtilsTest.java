/*
 * Checks ArchiveUtils against archives built on the fly in a temporary folder. Unzip must drop
 * each entry's first folder, reject entries that resolve outside the target, and return false on a
 * missing or truncated archive. CopyFile must copy a stream to a path, or return null when it
 * cannot.
 */
package com.belvarel.mashkov.akkumunasurvivalminecraftmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveUtilsTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so archives and
     * outputs never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each name becomes an entry holding 4096 zero bytes; closing the stream writes the central
     * directory, which completes the archive.
     */
    private File zip(String... names) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[4096]);
            }
        }
        return file;
    }

    @Test
    public void unzipDropsTopFolderAndKeepsNameWithoutFolder() throws IOException {
        File out = new File(tmp.getRoot(), "out");
        // "top/a/b.txt" loses its first folder and becomes a/b.txt, while "c.txt" has no folder
        // and keeps its name.
        assertTrue(ArchiveUtils.unzip(zip("top/a/b.txt", "c.txt").getPath(), out.getPath()));
        assertTrue(new File(out, "a/b.txt").isFile());
        assertTrue(new File(out, "c.txt").isFile());
        assertFalse(new File(out, "top").exists());
    }

    @Test
    public void unzipRefusesEntryOutsideTarget() throws IOException {
        File out = new File(tmp.getRoot(), "a/out");
        // Dropping "top/" leaves "../../x", and tmp/a/out/../../x resolves to tmp/x, which lies
        // outside the target.
        assertFalse(ArchiveUtils.unzip(zip("top/../../x").getPath(), out.getPath()));
        assertFalse(new File(tmp.getRoot(), "x").exists());
    }

    @Test
    public void unzipReturnsFalseOnMissingOrBrokenFile() throws IOException {
        String out = new File(tmp.getRoot(), "out").getPath();
        assertFalse(ArchiveUtils.unzip(new File(tmp.getRoot(), "missing.zip").getPath(), out));
        File broken = zip("top/a.txt");
        // cut inside the entry's data, just past its 39-byte local header
        Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(broken.toPath()), 45));
        // The six bytes of data that remain cannot be inflated into a full entry, so this must
        // fail as well.
        assertFalse(ArchiveUtils.unzip(broken.getPath(), out));
    }

    @Test
    public void copyFileWritesStreamOrReturnsNullOnError() throws IOException {
        byte[] data = "map".getBytes();
        File copy = ArchiveUtils.copyFile(new ByteArrayInputStream(data), tmp.getRoot() + "/copy");
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        // The parent folder "no" does not exist, so the file cannot be created.
        assertNull(ArchiveUtils.copyFile(new ByteArrayInputStream(data), tmp.getRoot() + "/no/copy"));
    }
}
