package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Properties;

/**
 * A wrapper for platform-specific implementation of the USB storage.
 */
public abstract class UsbStorage extends StorageBase implements CoreModule {

    /**
     * An instance of the current active USB storage.
     */
    public static UsbStorage instance;

    /**
     * Returns an instance of the current active USB storage.
     */
    public static UsbStorage getInstance() {
        return instance;
    }

    /**
     * Changes the current USB storage.
     */
    public static void setInstance(UsbStorage instance) {
        if (UsbStorage.instance != null) {
            UsbStorage.instance.unplug();
        }
        UsbStorage.instance = instance;
        UsbStorage.instance.plug();
    }

    // CoreModule:

    @Override
    public void plug() {
        // does nothing.
    }

    @Override
    public void start() {
        // does nothing.
    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps) {
        // does nothing.
    }

    @Override
    public void stop() {
        // does nothing.
    }

    @Override
    public void restart() {
        // does nothing.
    }

    @Override
    public void suspend() {
        // does nothing.
    }

    @Override
    public void resume() {
        // does nothing.
    }

    @Override
    public void unplug() {
        // does nothing.
    }

}
