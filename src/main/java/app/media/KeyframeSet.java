package app.media;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyframes of one animated value, in fraction order. With only two keyframes the
 * interpolator of the last one applies to the whole animation; the evaluator, when set,
 * replaces the linear step between two values.
 */
abstract class KeyframeSet {
    int numKeyframes;
    ArrayList<Keyframes> keyframes;
    Interpolator interpolator;
    TypeEvaluator evaluator;

    KeyframeSet(Keyframes... keyframes) {
        this.numKeyframes = keyframes.length;
        // The list copies the array, but the keyframe objects in it are shared.
        this.keyframes = new ArrayList<Keyframes>(Arrays.asList(keyframes));
        // An empty argument list throws here, since the index numKeyframes - 1 is then -1.
        this.interpolator = keyframes[numKeyframes - 1].getInterpolator();
    }

    /** Returns the animated value at the given fraction of the animation. */
    public abstract Object evaluate(float fraction);

    @Override
    public abstract KeyframeSet clone();
}
