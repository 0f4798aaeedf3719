/*
 * Stores at most one attribute per concrete class, keyed by getClass(), so adding a second
 * attribute of the same class replaces the first one.
 */
package jp.co.velralio.ssdk.sample.function.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashAttributeSet<T extends Attribute> implements AttributeSet<T> {

    public Map<Class<?>, T> mAttributes = new HashMap<Class<?>, T>();

    public boolean add(T attribute) {
        if (attribute == null) {
            return false;
        }
        T old = (T) this.mAttributes.put(attribute.getClass(), attribute);
        // True when the set changed: a new category, or a replaced entry that differs from the new one.
        return !attribute.equals(old);
    }

    /**
     * Keys are exact runtime classes, so asking for an interface or superclass such as
     * Attribute.class finds nothing and returns null.
     */
    public T get(Class<?> category) {
        return (T) mAttributes.get(category);
    }

    public T getAttribute(Class<?> category) {
        return get(category);
    }

    public Collection<T> getCollection() {
        // Returns the map's live view, so later adds show through it; getList copies it instead.
        return mAttributes.values();
    }

    public List<T> getList() {
        return new ArrayList<T>(getCollection());
    }

    public int size() {
        return mAttributes.size();
    }

    @Override
    public String toString() {
        return "HashAttributeSet{" +
                "mAttributes=" + mAttributes +
                '}';
    }
}
