/*
 * Contract that maps a fraction, together with start and end values, to one value of type T.
 */
package app.media;

public interface TypeEvaluator<T> {
    T evaluate(float fraction, T startValue, T endValue);
}
