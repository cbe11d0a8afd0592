/*
 * Holds one static Property per animatable View attribute, so property-based animators can read
 * and write any of them by name through get and setValue. Most are float properties; scrollX and
 * scrollY are int properties.
 */
package app.media;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.util.Property;
import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Named float and int properties for View attributes, used to animate views by property. Every
 * getter and setter goes through AnimatorProxy.wrap rather than the View itself, so all reads and
 * writes take the same path.
 */
final class ViewProperties {
    /**
     * The string passed to each constructor is the property's name, matching the View attribute it
     * drives; alpha runs from 0 (transparent) to 1 (opaque).
     */
    static Property<View, Float> alphaProperty = new FloatProperty<View>("alpha") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setAlpha(f);
        }

        @Override
        public Float get(View view) {
            // get must return the boxed type of Property<View, Float>, so Float.valueOf wraps the
            // proxy's float.
            return Float.valueOf(AnimatorProxy.wrap(view).getAlpha());
        }
    };
    /**
     * The pivot is the point, in the view's own coordinates, about which rotation and scaling are
     * applied.
     */
    static Property<View, Float> pivotXProperty = new FloatProperty<View>("pivotX") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setPivotX(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getPivotX());
        }
    };
    static Property<View, Float> pivotYProperty = new FloatProperty<View>("pivotY") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setPivotY(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getPivotY());
        }
    };
    /**
     * rotation turns the view in its own plane, in degrees; rotationX and rotationY below tilt it
     * about the horizontal and vertical axes.
     */
    static Property<View, Float> rotationProperty = new FloatProperty<View>("rotation") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setRotation(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getRotation());
        }
    };
    static Property<View, Float> rotationXProperty = new FloatProperty<View>("rotationX") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setRotationX(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getRotationX());
        }
    };
    static Property<View, Float> rotationYProperty = new FloatProperty<View>("rotationY") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setRotationY(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getRotationY());
        }
    };
    /**
     * Scale factors act around the pivot; 1 leaves the view unscaled and 0.5 halves it.
     */
    static Property<View, Float> scaleXProperty = new FloatProperty<View>("scaleX") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setScaleX(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getScaleX());
        }
    };
    static Property<View, Float> scaleYProperty = new FloatProperty<View>("scaleY") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setScaleY(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getScaleY());
        }
    };
    /**
     * Scroll offsets are whole pixels, so these two use IntProperty and animators receive int
     * values.
     */
    static Property<View, Integer> scrollXProperty = new IntProperty<View>("scrollX") {
        @Override
        public void setValue(View view, int n) {
            AnimatorProxy.wrap(view).setScrollX(n);
        }

        @Override
        public Integer get(View view) {
            // The int from the proxy is autoboxed to Integer here, where the float getters box
            // explicitly.
            return AnimatorProxy.wrap(view).getScrollX();
        }
    };
    static Property<View, Integer> scrollYProperty = new IntProperty<View>("scrollY") {
        @Override
        public void setValue(View view, int n) {
            AnimatorProxy.wrap(view).setScrollY(n);
        }

        @Override
        public Integer get(View view) {
            return AnimatorProxy.wrap(view).getScrollY();
        }
    };
    /**
     * x and y are the view's visual position in its parent, its layout position plus translation;
     * setting x to 100 on a view laid out at left 40 leaves a translationX of 60.
     */
    static Property<View, Float> xProperty = new FloatProperty<View>("x") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setX(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getX());
        }
    };
    static Property<View, Float> yProperty = new FloatProperty<View>("y") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setY(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getY());
        }
    };
    /**
     * Translation offsets move the view away from its layout position without changing its layout.
     */
    static Property<View, Float> translationXProperty = new FloatProperty<View>("translationX") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setTranslationX(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getTranslationX());
        }
    };
    static Property<View, Float> translationYProperty = new FloatProperty<View>("translationY") {
        @Override
        public void setValue(View view, float f) {
            AnimatorProxy.wrap(view).setTranslationY(f);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(AnimatorProxy.wrap(view).getTranslationY());
        }
    };

    /**
     * Private so the class serves only as a holder of these static properties.
     */
    private ViewProperties() {
    }
}
