/*
 * Builds shared storage behaviour from a few abstract primitives (exists, isDir, listDir,
 * deleteFile, openRead, isReady) that concrete storages supply. Recursive operations (delete,
 * emptyDir, listSubDir) walk directories by joining names with '/'. Temporary files all live under
 * one fixed directory, which clearTemporaryFiles creates or empties. Several wrappers turn
 * IOException into a null or false result instead of throwing.
 */
package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A class with common implementations of functions defined by the <code>Storage</code> interface.
 *
 */
public abstract class StorageBase implements Storage {
    /**
     * Fixed root for temporary files; getTmpFile and clearTemporaryFiles both depend on it.
     */
    private static final String TMP_DIR = "/tmpdir";

    /**
     * Joins each name onto the prefix with '/'. For example, {"a","b"} with prefix "/x" gives
     * ["/x/a", "/x/b"], sized up front to items.length.
     */
    private List prefixItems(String[] items, String prefix) {
        List list = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++) {
            list.add(prefix + '/' + items[i]);
        }

        return list;
    }

    /**
     * Creates the directory if it is missing, otherwise empties it. emptyDir removes files but
     * leaves subdirectories in place. A failure is only logged.
     */
    public void clearTemporaryFiles() {
        try {
            if (!isDir(TMP_DIR)) {
                mkDir(TMP_DIR);
            } else {
                emptyDir(TMP_DIR);
            }
        } catch (IOException e) {
            Logger.error("Unable to clear the temporary directory.");
        }
    }

    @Override
    public void delete(String path) throws IOException {
        // A null, empty or non-existent path is a silent no-op.
        if (!Utils.isNullOrEmpty(path) && exists(path)) {
            if (isDir(path)) {
                Logger.finer("Deleting storage directory '" + path + "'.");

                // Children are deleted depth-first before the directory itself, so deleteFile is
                // only called on a directory once it has been emptied.
                String[] contents = listDir(path);
                for (int i = 0; i < contents.length; i++) {
                    String child = path + "/" + contents[i];
                    delete(child);
                }
            }

            deleteFile(path);
        }
    }

    public abstract void deleteFile(String path) throws IOException;

    @Override
    public void emptyDir(String path) throws IOException {
        // Recurses into subdirectories but only deletes files, so the directory tree is kept. A
        // missing path or a plain file is ignored.
        if (exists(path) && isDir(path)) {
            Logger.finer("Deleting all files from storage directory '" + path + "' and its subdirectories.");

            String[] contents = listDir(path);
            for (int i = 0; i < contents.length; i++) {
                String child = path + "/" + contents[i];
                if (isDir(child)) {
                    emptyDir(child);
                } else {
                    deleteFile(child);
                }
            }
        }
    }

    @Override
    public File getFile(String filename) {
        return getFile(null, filename);
    }

    @Override
    public File getFile(String pathname, String filename) {
        File file = new File(pathname, filename);
        return file;
    }

    @Override
    public InputStream getInputStream(String path) {
        // Returns null rather than throwing, both for an empty path and for any failure in
        // openRead.
        if (Utils.isNullOrEmpty(path)) {
            return null;
        }
        try {
            return openRead(path);
        } catch (Exception e) {
            Logger.error("Unable to open input stream for file " + path + ".");
            return null;
        }
    }

    public String getName(String path) {
        // Returns the text after the last '/'. For example, "/a/b.txt" gives "b.txt"; a path with
        // no '/' is returned whole, because lastIndexOf gives -1.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public File getTmpFile() {
        // Only builds a File under TMP_DIR with a generated name; nothing is created on storage.
        String filename = Utils.getUidAsAscii(true);
        return getFile(TMP_DIR, filename);
    }

    public String getTmpDir() {
        return TMP_DIR;
    }

    public boolean isEmpty(String dirName) {
        boolean empty = true;

        try {
            // A listing failure counts as empty, so callers such as tryDeleteWithFolder will still
            // attempt the deletion.
            empty = listDir(dirName).length == 0;
        } catch (IOException e) {
            // return the default.
        }

        return empty;
    }

    @Override
    public String[] listSubDir(String path) throws IOException {
        // Breadth-first walk: dirs is a work queue that grows while it is being iterated, and list
        // collects file paths. For example, path "/d" holding "/d/x/y" yields "x/y", because the
        // path plus its '/' is stripped.
        List dirs = new ArrayList();
        List list = new ArrayList();
        dirs.add(path);

        for (int i = 0; i < dirs.size(); i++) {
            String dir = (String) dirs.get(i);
            // Entries that vanish during the walk are skipped instead of failing the listing.
            if (!exists(dir)) {
                continue;
            }
            if (isDir(dir)) {
                String[] filenames = listDir(dir);
                List prefixed = prefixItems(filenames, dir);
                dirs.addAll(prefixed);
            } else {
                list.add(dir.substring(path.length() + 1));
            }
        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    @Override
    public OutputStream openWrite(String path) throws IOException {
        return openWrite(path, false);
    }

    @Override
    public boolean tryDelete(String path) {
        try {
            delete(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean tryDeleteWithFolder(String path) {
        // The result reflects only the deletion of path itself, not of its parent.
        boolean deleted = tryDelete(path);

        // The parent directory is deleted as well if it is left empty.
        String parentName = Utils.getHead(path, "/");
        // The parent is deleted only when nothing is left in it. tryDelete swallows any failure of
        // that attempt.
        if (isEmpty(parentName)) {
            tryDelete(parentName);
        }

        return deleted;
    }

    /**
     * Blocks the current thread until the storage is ready.
     *
     * @throws IOException The storage wasn't ready after the timeout.
     */
    @Override
    public void waitReady(long timeout) throws InterruptedException, IOException {
        // Spin the thread until the storage is ready.
        Utils.spinWait(
                new Utils.Condition() {
                    @Override
                    public boolean test() {
                        return isReady();
                    }
                },
                timeout,
                this
        );

        // Checked again after spinWait returns, because spinWait may return on timeout. The
        // message shows whole seconds; for example, 5000 ms gives "5 s".
        if (!isReady()) {
            throw new MyqException("Storage didn't became ready in " + timeout / 1000 + " s.");
        }
    }
}
