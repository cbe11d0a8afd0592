/*
 * Adapts an Integer-valued animation Property to subclasses that work on a primitive int: set
 * unboxes the value and passes it to setValue.
 */
package app.media;

import com.nineoldandroids.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public abstract void setValue(T object, int value);

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        setValue(object, value.intValue());
    }
}
