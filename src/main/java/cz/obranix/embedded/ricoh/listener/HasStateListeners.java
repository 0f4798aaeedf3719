package cz.obranix.embedded.ricoh.listener;

/**
 * Represent an object which has listeners of type T.
 * @param <T> The type of the listener
 */
public interface HasStateListeners<T, B>
{
    /**
     * Invoke all the listeners
     * @param previous the previous value of the listener object
     * @param current the current value of the listener object
     */
    void invokeListeners(B previous, B current);


    /**
     * Register a new listener
     * @param listener the listener
     */
    void registerListener(T listener);

    /**
     * Remove the given listener
     * @param listener the listener
     */
    void removeListener(T listener);
}
