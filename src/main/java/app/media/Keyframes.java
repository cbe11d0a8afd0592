package app.media;

import android.view.animation.Interpolator;

/**
 * A value at a fraction (0..1) of an animation, with the interpolator used on the way to it
 * from the keyframe before.
 */
abstract class Keyframes implements Cloneable {
    /**
     * Not range-checked here; a value outside 0..1 is stored as given.
     */
    float fraction;
    Interpolator interpolator;

    public float getFraction() {
        return fraction;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public abstract Object getValue();

    @Override
    public abstract Keyframes clone();

    /** A keyframe holding an int value. */
    static class Keyframe extends Keyframes {
        int value;

        Keyframe(float fraction, int value) {
            this.fraction = fraction;
            this.value = value;
        }

        public int getIntValue() {
            return value;
        }

        @Override
        public Object getValue() {
            // Boxes the int into an Integer on each call.
            return value;
        }

        @Override
        public Keyframe clone() {
            // The clone shares the interpolator object with this keyframe; the interpolator is not
            // copied.
            Keyframe kfClone = new Keyframe(fraction, value);
            kfClone.setInterpolator(interpolator);
            return kfClone;
        }
    }
}
