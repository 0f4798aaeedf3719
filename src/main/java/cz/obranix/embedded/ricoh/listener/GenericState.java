package cz.obranix.embedded.ricoh.listener;

/**
 * Callback for a value change; the previous value may be null.
 */
public interface GenericState<B>
{
    void onChange(B previous, B current);
}
