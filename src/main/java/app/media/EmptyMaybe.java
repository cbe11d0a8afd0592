/*
 * One object is shared by every empty result: instance() hands it out for any T. Its accessors
 * either throw (getValue), return null (getOrNull), or fall back to a value the caller gives,
 * which must not be null. map and or never touch a value, and readResolve turns deserialized
 * copies back into the same object.
 */
package app.media;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.Collections;
import java.util.Set;

/**
 * The Maybe with no reference; one shared instance.
 */
@GwtCompatible
final class EmptyMaybe<T> extends Maybe<T> {
    static final EmptyMaybe<Object> INSTANCE = new EmptyMaybe<>();

    @SuppressWarnings("unchecked")
    static <T> Maybe<T> instance() {
        // The unchecked cast is sound because the object stores no T.
        return (Maybe<T>) INSTANCE;
    }

    private EmptyMaybe() {
    }

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public T getValue() {
        throw new IllegalStateException("Maybe.getValue() cannot be called on an absent value");
    }

    @Override
    public T getOrNull() {
        return null;
    }

    @Override
    public T orElse(T defaultValue) {
        // A null default throws NullPointerException with this message; getOrNull is the way to
        // get null.
        return Preconditions.checkNotNull(defaultValue, "use Maybe.getOrNull() instead of Maybe.orElse(null)");
    }

    @Override
    public T orElseGet(Supplier<? extends T> supplier) {
        return Preconditions.checkNotNull(supplier.get(), "use Maybe.getOrNull() instead of a Supplier that returns null");
    }

    @Override
    public Set<T> asSet() {
        return Collections.emptySet();
    }

    @Override
    public <V> Maybe<V> map(Function<? super T, V> function) {
        Preconditions.checkNotNull(function);
        // The function is checked for null but never called.
        return Maybe.empty();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Maybe<T> or(Maybe<? extends T> secondChoice) {
        return (Maybe<T>) Preconditions.checkNotNull(secondChoice);
    }

    @Override
    public boolean equals(Object object) {
        // Identity is enough here, because the private constructor and readResolve leave only one
        // instance.
        return object == this;
    }

    @Override
    public int hashCode() {
        return 0x79a31aac;
    }

    @Override
    public String toString() {
        return "Maybe.empty()";
    }

    private Object readResolve() {
        return INSTANCE;
    }

    private static final long serialVersionUID = 0;
}
