/*
 * Keeps state listeners in insertion order and notifies each one of a value change. An exception
 * thrown by one listener is logged, and the rest are still notified.
 */
package cz.obranix.embedded.ricoh.listener;

import cz.obranix.embedded.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages listeners of state T, which contains value B
 */
public class GenericStateManager<T extends GenericState<B>, B> implements HasStateListeners<T, B>
{
    private final List<T> listeners = new ArrayList<>();

    public List<T> getListeners()
    {
        // Returns the live list, not a copy, so callers that iterate it can be affected by
        // concurrent registration or removal.
        return listeners;
    }

    @Override
    public void invokeListeners(B previous, B current)
    {
        // Iterates a snapshot, so a listener may register or remove listeners during its own
        // callback.
        for (T generic : new ArrayList<>(listeners))
        {
            try
            {
                generic.onChange(previous, current);
            }
            catch (Exception e)
            {
                Logger.error("Exception", e);
            }
        }
    }

    @Override
    public void registerListener(T generic)
    {
        // Duplicates are kept; removeListener deletes only the first matching occurrence.
        listeners.add(generic);
    }

    @Override
    public void removeListener(T generic)
    {
        listeners.remove(generic);
    }

    public void invokeListeners(B current)
    {
        // Passes null as the previous value.
        invokeListeners( null, current );
    }
}
