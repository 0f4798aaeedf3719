/*
 * Keeps the GUI skin Resource stored as RESOURCE_FN on HddStorage, and replaces it by importing a
 * new resource from HDD or USB. An import validates the new resource and clears the current skin,
 * which deletes the stored file and applies its properties.clear.json if present. It then applies
 * the new skin's properties.json, moves or copies the file to RESOURCE_FN and publishes the
 * resource. start loads an already stored skin and raises CoreEvent 128. File changes and resource
 * swaps on import and clear run under Terminal.appLock.
 */
package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Resource;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.event.CoreEvent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Skin implements CoreModule
{
    public static final String RESOURCE_FN = "skinres";

    /**
     * Volatile, so isLoaded sees updates without taking Terminal.appLock.
     */
    private volatile Resource resource;

    public static Skin instance;

    public static Skin getInstance()
    {
        return instance;
    }

    public static void setInstance(Skin sk)
    {
        if (null != instance)
        {
            instance.unplug();
            instance = null;
        }

        instance = sk;
        instance.plug();
    }

    public Resource getResource()
    {
        synchronized (Terminal.appLock)
        {
            return resource;
        }
    }

    public boolean isLoaded()
    {
        return resource != null;
    }

    /**
     * Rejects only null, with IllegalArgumentException; any other resource passes.
     */
    public void checkResource(Resource rsc)
    {
        if (rsc == null)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Order matters: the old skin is cleared before the new properties are applied, so the old
     * skin's clear-properties cannot overwrite the new settings. If a later step throws, the old
     * skin is already deleted and resource stays null.
     */
    private void importFrom(String path, boolean internalStorage) throws Exception
    {
        Resource rsc = new Resource(path, internalStorage);
        checkResource(rsc);

        clear();

        byte[] data = rsc.get("properties.json");
        if (data != null)
        {
            JSONObject jobj = new JSONObject(new String(data, "UTF-8"));
            PropManager mgr = PropManager.getInstance();
            // The stored properties are read, merged with the JSON and written back under
            // propStoreLock, so no other store change lands in between. reloadProperties runs only
            // after the lock is released.
            synchronized (PropManager.propStoreLock)
            {
                Properties props = mgr.getStoredProperties();
                props.parseJson(jobj);
                mgr.setProperties(props);
            }
            mgr.reloadProperties();
        }

        synchronized (Terminal.appLock)
        {
            // An HDD source is renamed, so it no longer exists at path afterwards. A USB source is
            // copied and left in place.
            if (internalStorage)
            {
                HddStorage.getInstance().rename(path, RESOURCE_FN);
            }
            else
            {
                Utils.copyFile(UsbStorage.getInstance(), path, HddStorage.getInstance(), RESOURCE_FN);
            }

            resource = rsc;
        }

        Logger.debug("Imported GUI skin '" + rsc.getName() + "' version " + rsc.getVersion() + ".");
    }

    public void importFromHdd(String path) throws Exception
    {
        importFrom(path, true);
    }

    public void importFromUsb(String path) throws Exception
    {
        importFrom(path, false);
    }

    /**
     * Captures the old resource before the lock, so its clear-properties can still be applied
     * after its file is deleted. If the delete throws, resource keeps its old value.
     */
    public void clear() throws IOException
    {
        Resource oldrsc = resource;

        synchronized (Terminal.appLock)
        {
            HddStorage st = HddStorage.getInstance();
            st.delete(RESOURCE_FN);
            resource = null;
        }

        // Malformed JSON in properties.clear.json is only logged, so clear still completes.
        if (oldrsc != null && oldrsc.contains("properties.clear.json"))
        {
            try
            {
                PropManager mgr = PropManager.getInstance();
                JSONObject jobj = new JSONObject(new String(oldrsc.get("properties.clear.json"), "UTF-8"));
                synchronized (PropManager.propStoreLock)
                {
                    Properties props = mgr.getStoredProperties();
                    props.parseJson(jobj);
                    mgr.setProperties(props);
                }
                mgr.reloadProperties();
            }
            catch (JSONException e)
            {
                Logger.error("Exception while clearing the GUI skin properties.", e);
            }
        }
    }

    /**
     * A missing stored skin is not an error: start returns without loading anything or raising an
     * event. Any failure is logged and leaves resource unchanged.
     */
    @Override
    public void start()
    {
        try
        {
            HddStorage st = HddStorage.getInstance();
            if (!st.exists(RESOURCE_FN))
            {
                return;
            }
            Resource rsc = new Resource(RESOURCE_FN, true);
            checkResource(rsc);
            resource = rsc;
            Logger.finer("Loaded GUI skin '" + rsc.getName() + "' version " + rsc.getVersion() + ".");
            CoreEvent.getInstance().invoke(128);
        }
        catch (Exception e)
        {
            Logger.error("Skin resource initialization failed.", e);
        }
    }

    /**
     * Drops only the in-memory reference; the stored file remains, so the next start loads it
     * again.
     */
    @Override
    public void stop()
    {
        resource = null;
    }

    @Override
    public void suspend()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void restart()
    {
    }

    @Override
    public void plug()
    {
    }

    @Override
    public void unplug()
    {
    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps)
    {
    }
}
