/*
 * Maps an animation fraction to an int by interpolating linearly between keyframes, using each
 * keyframe's int value and the next keyframe's interpolator. evaluateInt has three cases. With
 * exactly two keyframes, their values are cached on the first call. Fractions at or beyond either
 * end use the first or last pair. Any other fraction scans for the pair that surrounds it.
 * evaluate boxes the same result, and clone builds a new set from each keyframe's clone().
 */
package app.media;

import android.view.animation.Interpolator;

import java.util.ArrayList;

class IntKeyframeSet extends KeyframeSet {
    /**
     * Two-keyframe cache, filled on the first evaluateInt call and gated by firstCall; later
     * changes to those two keyframes' values are not seen.
     */
    private int startValue;
    private int endValue;
    private int delta;
    private boolean firstCall = true;

    public IntKeyframeSet(Keyframes.Keyframe... keyframes) {
        super(keyframes);
    }

    public int evaluateInt(float fraction) {
        if (this.numKeyframes == 2) {
            if (this.firstCall) {
                this.firstCall = false;
                this.startValue = ((Keyframes.Keyframe) this.keyframes.get(0)).getIntValue();
                this.endValue = ((Keyframes.Keyframe) this.keyframes.get(1)).getIntValue();
                this.delta = this.endValue - this.startValue;
            }

            if (this.interpolator != null) {
                fraction = this.interpolator.getInterpolation(fraction);
            }

            // Example: start 10, end 50, fraction 0.25, with no interpolator or evaluator, gives
            // 10 + (int)(0.25 * 40) = 20; the cast truncates toward zero.
            return this.evaluator == null ? this.startValue + (int) (fraction * this.delta) : ((Number) this.evaluator.evaluate(fraction, this.startValue, this.endValue)).intValue();
        } else if (fraction <= 0.0F) {
            Keyframes.Keyframe prevKeyframe = (Keyframes.Keyframe) this.keyframes.get(0);
            Keyframes.Keyframe nextKeyframe = (Keyframes.Keyframe) this.keyframes.get(1);
            int prevValue = prevKeyframe.getIntValue();
            int nextValue = nextKeyframe.getIntValue();
            float prevFraction = prevKeyframe.getFraction();
            float nextFraction = nextKeyframe.getFraction();

            // The fraction is rescaled against the first pair, so a fraction below the first
            // keyframe's extrapolates along that segment.
            float intFraction = nextKeyframe.getInterpolator() != null ? nextKeyframe.getInterpolator().getInterpolation(fraction) : fraction;
            fraction = (intFraction - prevFraction) / (nextFraction - prevFraction);

            return this.evaluator == null ? prevValue + (int) (fraction * (nextValue - prevValue)) : ((Number) this.evaluator.evaluate(fraction, prevValue, nextValue)).intValue();
        } else if (fraction >= 1.0F) {
            Keyframes.Keyframe prevKeyframe = (Keyframes.Keyframe) this.keyframes.get(this.numKeyframes - 2);
            Keyframes.Keyframe nextKeyframe = (Keyframes.Keyframe) this.keyframes.get(this.numKeyframes - 1);
            int prevValue = prevKeyframe.getIntValue();
            int nextValue = nextKeyframe.getIntValue();
            float prevFraction = prevKeyframe.getFraction();
            float nextFraction = nextKeyframe.getFraction();

            // Same rescaling on the last pair, so fractions at or above 1 extrapolate along the
            // final segment.
            float intFraction = nextKeyframe.getInterpolator() != null ? nextKeyframe.getInterpolator().getInterpolation(fraction) : fraction;
            fraction = (intFraction - prevFraction) / (nextFraction - prevFraction);

            return this.evaluator == null ? prevValue + (int) (fraction * (nextValue - prevValue)) : ((Number) this.evaluator.evaluate(fraction, prevValue, nextValue)).intValue();
        } else {
            Keyframes.Keyframe prevKeyframe = (Keyframes.Keyframe) this.keyframes.get(0);
            Keyframes.Keyframe nextKeyframe;
            int i = 1;

            // Example with keyframes at 0, 0.5 and 1 holding 0, 100 and 200, and fraction 0.75:
            // index 1 is passed, index 2 stops the loop, t = (0.75 - 0.5) / 0.5 = 0.5, and the
            // result is 100 + 50 = 150.
            while (true) {
                if (i < this.numKeyframes) {
                    nextKeyframe = (Keyframes.Keyframe) this.keyframes.get(i);
                    if (fraction < nextKeyframe.getFraction()) {
                        break;
                    }

                    prevKeyframe = nextKeyframe;
                    ++i;
                    continue;
                }

                // Reached only when no keyframe's fraction exceeds the input; the last value is
                // returned uninterpolated.
                return ((Number) this.keyframes.get(this.numKeyframes - 1).getValue()).intValue();
            }

            Interpolator interpolator = nextKeyframe.getInterpolator();
            float intFraction = interpolator != null ? interpolator.getInterpolation(fraction) : fraction;
            fraction = (intFraction - prevKeyframe.getFraction()) / (nextKeyframe.getFraction() - prevKeyframe.getFraction());
            int prevValue = prevKeyframe.getIntValue();
            int nextValue = nextKeyframe.getIntValue();

            return this.evaluator == null ? prevValue + (int) (fraction * (nextValue - prevValue)) : ((Number) this.evaluator.evaluate(fraction, prevValue, nextValue)).intValue();
        }
    }

    @Override
    public Object evaluate(float fraction) {
        return this.evaluateInt(fraction);
    }

    @Override
    public IntKeyframeSet clone() {
        ArrayList<Keyframes> keyframes = this.keyframes;
        int numKeyframes = keyframes.size();
        Keyframes.Keyframe[] newKeyframes = new Keyframes.Keyframe[numKeyframes];

        for (int i = 0; i < numKeyframes; ++i) {
            newKeyframes[i] = (Keyframes.Keyframe) keyframes.get(i).clone();
        }

        return new IntKeyframeSet(newKeyframes);
    }
}
