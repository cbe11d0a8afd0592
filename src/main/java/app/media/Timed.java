/*
 * An immutable value paired with a time and its TimeUnit, with equality over all three. timeIn
 * converts the stored time into another unit, truncating. For example, 1500 MILLISECONDS gives 1
 * in SECONDS.
 */
package app.media;

import androidx.annotation.NonNull;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.TimeUnit;

public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(@NonNull T value, long time, @NonNull TimeUnit unit) {
        this.value = value;
        this.time = time;
        // Only unit is null-checked. value is not checked, which is why equals and hashCode handle
        // a null value.
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }

    @NonNull
    public TimeUnit getUnit() {
        return unit;
    }

    @Override public boolean equals(Object other) {
        if (other instanceof Timed) {
            Timed<?> that = (Timed<?>)other;
            // Equal only when value, time and unit all match, so 1 SECONDS and 1000 MILLISECONDS
            // are not equal.
            return ObjectHelper.equals(this.value, that.value)
                    && this.time == that.time
                    && ObjectHelper.equals(this.unit, that.unit);
        }
        return false;
    }

    @Override public int hashCode() {
        int h = value != null ? value.hashCode() : 0;
        h = h * 31 + (int)(time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();
        return h;
    }

    public long getTime() {
        return time;
    }

    @Override public String toString() {
        return "Timed["
                + "time=" + time
                + ", unit=" + unit
                + ", value=" + value
                + "]";
    }

    @NonNull
    public T getValue() {
        return value;
    }

    public long timeIn(@NonNull TimeUnit unit) {
        return unit.convert(time, this.unit);
    }
}
