/*
 * Checks that PjlParser, applied through LocalJob.parse, takes a spooled job's owner, name and
 * copy count from its PJL header. The test swaps the device storage for a temporary folder, writes
 * the job's data file at the path the job reports, then parses it. The header sets the name twice,
 * first with JOB NAME and then with SET JOBNAME, and the expected result shows the first one wins.
 */
package cz.obranix.embedded.core.spooler;

import static org.junit.Assert.assertEquals;

import cz.obranix.embedded.core.device.HddStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A spooled PJL job gets its owner, name and copies from the PJL header (J42 local spooling).
 */
public class PjlParserTest {

    @Test
    public void parsesOwnerNameAndCopiesFromThePjlHeader() throws IOException {
        final File root = Files.createTempDirectory("spool").toFile();
        // HddStorage is held as a single shared instance, so replacing it with FolderStorage makes
        // the job read its data from this temporary folder.
        HddStorage.setInstance(new FolderStorage(root));
        LocalJob job = new LocalJob(1L);
        // The data path is resolved against the storage root; its parent folders may not exist
        // yet, hence mkdirs.
        File data = new File(root, job.getDataPath());
        data.getParentFile().mkdirs();
        // ISO-8859-1 maps each character to one byte, so the escape characters and the text reach
        // the file unchanged.
        Files.write(data.toPath(), ("\033%-12345X@PJL JOB NAME=\"Quarterly report\"\r\n"
                + "@PJL SET USERNAME=\"jdoe\"\r\n"
                + "@PJL SET JOBNAME=\"ignored, JOB NAME came first\"\r\n"
                + "@PJL SET COPIES=3\r\n"
                + "@PJL ENTER LANGUAGE=PCL\r\n"
                + "\033E page data\033E").getBytes(StandardCharsets.ISO_8859_1));

        Parser parser = new PjlParser();
        job.parse(parser);

        // The owner comes from SET USERNAME and the copy count from SET COPIES.
        assertEquals("jdoe", job.getOwnerLogin());
        assertEquals("Quarterly report", job.getName());
        assertEquals(3, job.getPrintCopies());
    }

    /** The device HDD as a plain folder; only reading and writing files is used. */
    private static class FolderStorage extends HddStorage {
        /**
         * Every name or path handed to this storage is resolved under this folder.
         */
        private final File root;

        FolderStorage(File root) {
            this.root = root;
        }

        @Override public InputStream openRead(String name) throws IOException { return new FileInputStream(new File(root, name)); }
        @Override public OutputStream openWrite(String path, boolean enqueue) throws IOException { return new FileOutputStream(new File(root, path)); }
        @Override public boolean exists(String name) { return new File(root, name).exists(); }
        @Override public boolean isDir(String name) { return new File(root, name).isDirectory(); }
        @Override public void mkDir(String path) { new File(root, path).mkdirs(); }
        @Override public String[] listDir(String path) { return new File(root, path).list(); }
        @Override public long getFileLen(String name) { return new File(root, name).length(); }
        @Override public long getLastModified(String name) { return new File(root, name).lastModified(); }
        @Override public void setLastModified(String name, long time) { new File(root, name).setLastModified(time); }
        @Override public void rename(String oldpath, String newpath) { new File(root, oldpath).renameTo(new File(root, newpath)); }
        @Override public void deleteFile(String path) { new File(root, path).delete(); }
        @Override public long getFreeSpace() { return root.getFreeSpace(); }
        @Override public boolean isReady() { return true; }
        /**
         * A null path means the file sits directly in the root folder.
         */
        @Override public File getFile(String path, String name) { return new File(new File(root, path == null ? "" : path), name); }
    }
}
