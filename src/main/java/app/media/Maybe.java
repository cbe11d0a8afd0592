package app.media;

import com.google.common.annotations.Beta;
import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.AbstractIterator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

/**
 * Immutable object that may or may not contain a
 * non-{@code null} reference to another object. Each
 * instance of this type either contains a non-{@code null}
 * reference, or contains nothing (in which case we say that
 * the reference is "absent"); it is never said to "contain
 * {@code null}".
 */
@GwtCompatible(serializable = true)
public abstract class Maybe<T> implements Serializable {
    /**
     * Returns {@code true} if this holder contains a (non-null) instance.
     */
    public abstract boolean isPresent();

    /**
     * Returns the contained instance, which must be present. If the instance might be
     * absent, use {@link #orElse(Object)} or {@link #getOrNull()} instead.
     */
    public abstract T getValue();

    /**
     * Returns the contained instance if it is present; {@code null} otherwise. If the
     * instance is known to be present, use {@link #getValue()} instead.
     */
    public abstract T getOrNull();

    /**
     * Declared without a body, so the fallback rule is left to each subclass.
     */
    public abstract T orElse(T defaultValue);

    @Beta
    public abstract T orElseGet(Supplier<? extends T> supplier);

    /**
     * Returns the contained instance as a set: a single element when present,
     * an empty set otherwise.
     */
    public abstract Set<T> asSet();

    public abstract <V> Maybe<V> map(Function<? super T, V> function);

    /**
     * Returns this instance if it is present, otherwise {@code secondChoice}.
     */
    public abstract Maybe<T> or(Maybe<? extends T> secondChoice);

    /**
     * Declared abstract so that every subclass has to supply its own equality, hash and string
     * form instead of inheriting identity-based ones.
     */
    @Override
    public abstract boolean equals(Object object);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();

    /**
     * Returns a {@code Maybe} instance with no contained reference.
     */
    public static <T> Maybe<T> empty() {
        return EmptyMaybe.instance();
    }

    /**
     * Returns a {@code Maybe} instance containing the given non-{@code null} reference. To
     * have {@code null} treated as {@link #empty}, use {@link #ofNullable} instead.
     */
    public static <T> Maybe<T> of(T reference) {
        // The reference goes through Preconditions.checkNotNull before it is wrapped; use ofNullable when
        // null should mean empty.
        return new PresentMaybe<>(Preconditions.checkNotNull(reference));
    }

    /**
     * If {@code nullableReference} is non-null, returns a {@code Maybe} instance
     * containing that reference; otherwise returns {@link #empty}.
     */
    public static <T> Maybe<T> ofNullable(T nullableReference) {
        // Null becomes empty() rather than a PresentMaybe holding null, which keeps the rule that
        // an instance never contains null.
        return nullableReference == null ? empty() : new PresentMaybe<>(nullableReference);
    }

    /**
     * If {@code javaUtilOptional} is non-null, returns a {@code Maybe} instance with the same
     * contents; otherwise returns {@code null}.
     */
    public static <T> Maybe<T> fromOptional(Optional<T> javaUtilOptional) {
        // An empty Optional gives null from orElse(null), which ofNullable turns into empty(); only
        // a null argument gives a null result.
        return (javaUtilOptional != null) ? Maybe.ofNullable(javaUtilOptional.orElse(null)) : null;
    }

    /**
     * Returns a Java util Optional equivalent to this instance, using
     * the same contained reference if present.
     */
    public Optional<T> toOptional() {
        // An absent value gives null from getOrNull, and Optional.ofNullable turns that into
        // Optional.empty().
        return Optional.ofNullable(getOrNull());
    }

    /**
     * Returns a Java util Optional equivalent to the given instance,
     * preserving {@code null} if {@code nullableOptional} is null.
     */
    public static <T> Optional<T> toNullableOptional(Maybe<T> nullableOptional) {
        return (nullableOptional == null) ? null : nullableOptional.toOptional();
    }

    /**
     * Returns an {@code Iterable} over the values of the present instances in {@code optionals},
     * skipping the absent ones.
     */
    @Beta
    public static <T> Iterable<T> presentInstances(
            Iterable<? extends Maybe<? extends T>> optionals) {
        // Checked when the method is called, so a bad argument shows up here rather than on the
        // first iteration.
        Preconditions.checkNotNull(optionals);
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new AbstractIterator<T>() {
                    // Each iterator() call starts a new pass over optionals, so the result can be
                    // walked again if the source can.
                    private final Iterator<? extends Maybe<? extends T>> iterator
                            = Preconditions.checkNotNull(optionals.iterator());

                    @Override
                    protected T computeNext() {
                        // Yields every present value in order, not only the first, skipping absent
                        // ones; endOfData ends the iteration once the source runs out.
                        while (iterator.hasNext()) {
                            Maybe<? extends T> optional = iterator.next();
                            if (optional.isPresent()) {
                                return optional.getValue();
                            }
                        }
                        return endOfData();
                    }
                };
            }
        };
    }

    /**
     * Package-private, so only classes in this package can subclass.
     */
    Maybe() {
    }

    private static final long serialVersionUID = 0;
}
