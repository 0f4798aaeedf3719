/*
 * Declares a container of attributes that are looked up by a Class category instead of by name.
 */
package jp.co.velralio.ssdk.sample.function.attribute;

import java.util.Collection;
import java.util.List;

public interface AttributeSet<T extends Attribute> {

    public boolean add(T attribute);

    Collection<T> getCollection();

    List<T> getList();

    T get(Class<?> category);
}
