/*
 * Declares the file operations that device code uses on a storage medium, addressed by string
 * names and paths. They cover opening streams, file metadata, deletion, renaming, directory
 * handling, free space and readiness. Most methods report failure as IOException, while tryDelete
 * and tryDeleteWithFolder report it through their boolean result.
 */
package cz.obranix.embedded.core.device;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Storage {

    public InputStream openRead(String name) throws IOException;

    public OutputStream openWrite(String path) throws IOException;

    public OutputStream openWrite(String path, boolean enqueue) throws IOException;

    public InputStream getInputStream(String name);

    public long getLastModified(String name) throws IOException;

    public void setLastModified(String name, long time) throws IOException;

    public void delete(String name) throws IOException;

    public boolean tryDelete(String name);

    public boolean tryDeleteWithFolder(String name);

    public void rename(String oldpath, String newpath) throws IOException;

    public boolean exists(String name) throws IOException;

    public boolean isDir(String name) throws IOException;

    public void mkDir(String path) throws IOException;

    public File getFile(String path, String name);

    public File getFile(String path);

    public String[] listDir(String path) throws IOException;

    public String[] listSubDir(String path) throws IOException;

    public void emptyDir(String path) throws IOException;

    public long getFileLen(String name) throws IOException;

    public long getFreeSpace() throws IOException;

    public boolean isReady();

    /**
     * Declares InterruptedException as well as IOException, so an implementation may block while
     * waiting and be interrupted.
     */
    public void waitReady(long timeout) throws InterruptedException, IOException;

    public File getTmpFile();

}
