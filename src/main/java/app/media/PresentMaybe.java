/*
 * The present case of Maybe. Every accessor returns the held reference. The fallback methods
 * orElse, orElseGet and or check only that their argument is non-null and never use it. map
 * applies its function at once and wraps the result in a new present value. Equality and hash
 * depend on the held reference alone.
 */
package app.media;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.Collections;
import java.util.Set;

/**
 * The Maybe holding a non-null reference.
 */
@GwtCompatible
final class PresentMaybe<T> extends Maybe<T> {
    private final T reference;

    PresentMaybe(T reference) {
        this.reference = reference;
    }

    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public T getValue() {
        return reference;
    }

    @Override
    public T getOrNull() {
        return reference;
    }

    @Override
    public T orElse(T defaultValue) {
        // The default is never returned here, but a null default still throws
        // NullPointerException, so the misuse fails even when a value is present.
        Preconditions.checkNotNull(defaultValue, "use Maybe.getOrNull() instead of Maybe.orElse(null)");
        return reference;
    }

    @Override
    public T orElseGet(Supplier<? extends T> supplier) {
        // The supplier is never invoked; only its null check runs.
        Preconditions.checkNotNull(supplier);
        return reference;
    }

    @Override
    public Set<T> asSet() {
        return Collections.singleton(reference);
    }

    @Override
    public <V> Maybe<V> map(Function<? super T, V> function) {
        // The function runs eagerly on the held value, and a null result throws
        // NullPointerException with this message.
        return new PresentMaybe<V>(Preconditions.checkNotNull(function.apply(reference),
                "the Function passed to Maybe.map() must not return null."));
    }

    @Override
    public Maybe<T> or(Maybe<? extends T> secondChoice) {
        // secondChoice is ignored, since this value is always chosen, but it must still be
        // non-null.
        Preconditions.checkNotNull(secondChoice);
        return this;
    }

    @Override
    public boolean equals(Object object) {
        // Only another PresentMaybe can be equal, and the two references are compared with the
        // reference's own equals.
        if (object instanceof PresentMaybe) {
            PresentMaybe<?> other = (PresentMaybe<?>) object;
            return reference.equals(other.reference);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0x598df91c + reference.hashCode();
    }

    @Override
    public String toString() {
        return "Maybe.of(" + reference + ")";
    }

    private static final long serialVersionUID = 0;
}
