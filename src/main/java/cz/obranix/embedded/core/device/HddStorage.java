/*
 * Storage module for the device drive, reached through a static instance that setInstance replaces
 * after unplugging the old one. On start it blocks in waitReady for up to STORAGE_READY_TIMEOUT
 * and then clears temporary files; the other lifecycle callbacks are empty.
 */
package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;

import java.io.IOException;

public abstract class HddStorage extends StorageBase implements CoreModule{

    /**
     * Public and not final, so it can be changed before start; it is the value passed to
     * waitReady.
     */
    public static int STORAGE_READY_TIMEOUT = 60000;

    public static HddStorage instance = null;

    public static HddStorage getInstance() {
        return instance;
    }

    public static void setInstance(HddStorage instance) {
        if (HddStorage.instance != null) {
            HddStorage.instance.unplug();
        }

        HddStorage.instance = instance;
        HddStorage.instance.plug();
    }

    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }

    @Override
    public void start() {
        Logger.debug("Waiting for device storage to become ready...");
        try {
            waitReady(STORAGE_READY_TIMEOUT);
        } catch (InterruptedException ex) {
            // Interruption is not rethrown. The flag is restored and start returns without clearing
            // temporary files.
            Thread.currentThread().interrupt();
            return;
        } catch (IOException ex) {
            // Unlike the interrupt branch, this branch does not return, so if fail returns,
            // clearing temporary files below still runs.
            Terminal.getInstance().fail("HDD storage didn't become ready.", ex);
        }

        Logger.finer("Storage ready, clearing temporary files.");
        clearTemporaryFiles();
    }

    @Override
    public void stop() {
        // nothing here
    }

    @Override
    public void restart() {
        // nothing here
    }

    @Override
    public void suspend() {
        // nothing here
    }

    @Override
    public void resume() {
        // nothing here
    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps) {
        // nothing here
    }
}
