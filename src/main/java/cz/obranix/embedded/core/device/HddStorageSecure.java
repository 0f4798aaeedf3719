/*
 * Presents the Storage interface by forwarding every call to the HddStorage singleton, so callers
 * holding this object work on the same files, paths and streams as direct HddStorage users. Each
 * call looks up HddStorage.getInstance() afresh, so a replaced HddStorage instance is used without
 * re-registering this object. The CoreModule lifecycle methods do nothing here. Only setInstance
 * calls plug and unplug, when the shared instance is swapped.
 */
package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Properties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HddStorageSecure implements Storage, CoreModule {
    /**
     * Public, so it can also be assigned directly, which skips the unplug and plug calls that
     * setInstance makes.
     */
    public static HddStorageSecure instance;

    public static HddStorageSecure getInstance() {
        return instance;
    }

    /**
     * Unplugs the current instance before replacing it, then plugs the new one. aInstance must not
     * be null, because plug() is called on it. Passing the current object again unplugs it and
     * then plugs it back.
     */
    public static void setInstance(HddStorageSecure aInstance) {
        if (null != instance) {
            instance.unplug();
            instance = null;
        }

        instance = aInstance;
        instance.plug();
    }

    /**
     * An IOException from HddStorage propagates unchanged, because nothing is caught or retried in
     * these forwarding methods.
     */
    public void delete(String name) throws IOException {
        HddStorage.getInstance().delete(name);
    }

    public void emptyDir(String path) throws IOException {
        HddStorage.getInstance().emptyDir(path);
    }

    public boolean exists(String name) throws IOException {
        return HddStorage.getInstance().exists(name);
    }

    public File getFile(String name) {
        return HddStorage.getInstance().getFile(name);
    }

    public File getFile(String path, String name) {
        return HddStorage.getInstance().getFile(path, name);
    }

    public long getFileLen(String name) throws IOException {
        return HddStorage.getInstance().getFileLen(name);
    }

    public long getFreeSpace() throws IOException {
        return HddStorage.getInstance().getFreeSpace();
    }

    public InputStream getInputStream(String name) {
        return HddStorage.getInstance().getInputStream(name);
    }

    public long getLastModified(String name) throws IOException {
        return HddStorage.getInstance().getLastModified(name);
    }

    public File getTmpFile() {
        return HddStorage.getInstance().getTmpFile();
    }

    public boolean isDir(String name) throws IOException {
        return HddStorage.getInstance().isDir(name);
    }

    public boolean isReady() {
        return HddStorage.getInstance().isReady();
    }

    public String[] listDir(String path) throws IOException {
        return HddStorage.getInstance().listDir(path);
    }

    public String[] listSubDir(String path) throws IOException {
        return HddStorage.getInstance().listSubDir(path);
    }

    public void mkDir(String path) throws IOException {
        HddStorage.getInstance().mkDir(path);
    }

    public InputStream openRead(String name) throws IOException {
        return HddStorage.getInstance().openRead(name);
    }

    public OutputStream openWrite(String path) throws IOException {
        return HddStorage.getInstance().openWrite(path);
    }

    public OutputStream openWrite(String path, boolean enqueue) throws IOException {
        return HddStorage.getInstance().openWrite(path, enqueue);
    }

    public void rename(String oldpath, String newpath) throws IOException {
        HddStorage.getInstance().rename(oldpath, newpath);
    }

    public void setLastModified(String name, long time) throws IOException {
        HddStorage.getInstance().setLastModified(name, time);
    }

    /**
     * Both tryDelete variants report failure through HddStorage's boolean result rather than by
     * throwing.
     */
    public boolean tryDelete(String name) {
        return HddStorage.getInstance().tryDelete(name);
    }

    public boolean tryDeleteWithFolder(String name) {
        return HddStorage.getInstance().tryDeleteWithFolder(name);
    }

    /**
     * Blocks for as long as HddStorage.waitReady does, and passes the timeout through unchanged.
     */
    public void waitReady(long timeout) throws InterruptedException, IOException {
        HddStorage.getInstance().waitReady(timeout);
    }

    /**
     * The lifecycle hooks are empty because this object holds no state of its own, so starting,
     * stopping or reconfiguring it does not affect the delegated storage.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps) {
    }
}
