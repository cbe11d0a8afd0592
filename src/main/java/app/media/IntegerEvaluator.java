/*
 * Linearly interpolates integers, truncating: fraction 0.5 between 10 and 20 gives 15.
 */
package app.media;

public class IntegerEvaluator implements TypeEvaluator<Integer> {
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        return (int) (startValue + fraction * (endValue - startValue));
    }
}
