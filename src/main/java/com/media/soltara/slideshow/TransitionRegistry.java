/*
 * Builds a fixed catalogue of 68 transition descriptors once, at class load, and exposes it
 * through static methods. Each entry pairs an id equal to its list position with a display name, a
 * string taken from GeometryUtils.getStrings(71), one or two drawables and a final boolean. The
 * list is shared and mutable. setAllPremium writes every entry's selected field and
 * clearTransitions empties the list. pickRandomTransition draws from the list and can skip entries
 * whose selected field is true.
 */
package com.media.soltara.slideshow;

import com.videoeffect.slideshow.videomaker.love.R;
import com.mivitro.core.TransitionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.media.GeometryUtils;

public class TransitionRegistry {
    /**
     * Static and shared by all callers; the static block fills it during class initialization,
     * before any static method here can run.
     */
    private static final List<TransitionInfo> transitions = new ArrayList<>();
    static {
        // The entries below pick from this array by index, and the highest index they read is 67,
        // so the array must be longer than that.
        String[] tempString = GeometryUtils.getStrings(71);
        // Ids run from 0 to 67 in insertion order, so each entry's id equals its list position.
        // getTransition(id) relies on this, and inserting or reordering lines would break the
        // match.
        transitions.add( new TransitionInfo( 0, "Cannabis Leaf", tempString[7], R.drawable.s9, false));
        transitions.add( new TransitionInfo( 1, "Hear", tempString[30], R.drawable.s32, false));
        transitions.add( new TransitionInfo( 2, "Polar Function", tempString[40], R.drawable.s42, false));
        // This constructor overload takes two drawables; it is used only for ids 3, 33 and 60 to
        // 66. R.drawable.spiral appears again at id 65.
        transitions.add( new TransitionInfo( 3, "Spiral", tempString[0], R.drawable.spiral, R.drawable.s2, false));
        transitions.add( new TransitionInfo( 4, "Bow Tie Horizontal", tempString[3], R.drawable.s5, false));
        transitions.add( new TransitionInfo( 5, "Bow Tie Vertical", tempString[4], R.drawable.s6, false));
        transitions.add( new TransitionInfo( 6, "Simple Zoom", tempString[46], R.drawable.s48, false));
        transitions.add( new TransitionInfo( 7, "Fade", tempString[23], R.drawable.s25, false));
        transitions.add( new TransitionInfo( 8, "Dreamy Zoom", tempString[22], R.drawable.s24, false));
        transitions.add( new TransitionInfo( 9, "Fade Color", tempString[24], R.drawable.s26, false));
        transitions.add( new TransitionInfo( 10, "Glitch Displace", tempString[27], R.drawable.s29, false));
        transitions.add( new TransitionInfo( 11, "Butterfly Wave", tempString[5], R.drawable.s7, false));
        transitions.add( new TransitionInfo( 12, "Kaleidoscope", tempString[32], R.drawable.s34, false));
        transitions.add( new TransitionInfo( 13, "Crazy Parametric Fun", tempString[12], R.drawable.s14, false));
        transitions.add( new TransitionInfo( 14, "Swirl", tempString[51], R.drawable.s53, false));
        transitions.add( new TransitionInfo( 15, "Transition 2", tempString[66], R.drawable.s74, false));
        transitions.add( new TransitionInfo( 16, "Cross Warp", tempString[15], R.drawable.s17, false));
        transitions.add( new TransitionInfo( 17, "Circle Open", tempString[9], R.drawable.s11, false));
        transitions.add( new TransitionInfo( 18, "Color Phase", tempString[10], R.drawable.s12, false));
        transitions.add( new TransitionInfo( 19, "Colour Distance", tempString[11], R.drawable.s13, false));
        transitions.add( new TransitionInfo( 20, "Directional Down", tempString[17], R.drawable.s19, false));
        transitions.add( new TransitionInfo( 21, "Directional Left", tempString[61], R.drawable.s63, false));
        transitions.add( new TransitionInfo( 22, "Directional Up", tempString[62], R.drawable.s64, false));
        transitions.add( new TransitionInfo( 23, "Directional Right", tempString[63], R.drawable.s65, false));
        transitions.add( new TransitionInfo( 24, "Squeeze", tempString[48], R.drawable.s50, false));
        transitions.add( new TransitionInfo( 25, "Wipe Down", tempString[57], R.drawable.s59, false));
        transitions.add( new TransitionInfo( 26, "Wipe Left", tempString[58], R.drawable.s60, false));
        transitions.add( new TransitionInfo( 27, "Wipe Right", tempString[59], R.drawable.s61, false));
        transitions.add( new TransitionInfo( 28, "Wipe Up", tempString[60], R.drawable.s62, false));
        transitions.add( new TransitionInfo( 29, "Angular", tempString[1], R.drawable.s3, false));
        transitions.add( new TransitionInfo( 30, "Circle", tempString[8], R.drawable.s10, false));
        transitions.add( new TransitionInfo( 31, "Mosaic", tempString[36], R.drawable.s38, false));
        transitions.add( new TransitionInfo( 32, "Pinwheel", tempString[39], R.drawable.s41, false));
        // Shares tempString[0] with id 3 and differs from it in name and drawables;
        // R.drawable.radial_tri appears again at id 64. The name Radial is also used at id 52, so
        // names do not identify an entry uniquely.
        transitions.add( new TransitionInfo( 33, "Radial", tempString[0], R.drawable.radial_tri, R.drawable.s1, false));
        transitions.add( new TransitionInfo( 34, "Bounce", tempString[2], R.drawable.s4, false));
        transitions.add( new TransitionInfo( 35, "Crosshatch", tempString[14], R.drawable.s16, false));
        transitions.add( new TransitionInfo( 36, "Grid Flip", tempString[29], R.drawable.s31, false));
        // From here to the end, every entry passes true as the final argument, while ids 0 to 36
        // all pass false.
        transitions.add( new TransitionInfo( 37, "Cube", tempString[16], R.drawable.s18, true));
        transitions.add( new TransitionInfo( 38, "Doorway", tempString[21], R.drawable.s23, true));
        transitions.add( new TransitionInfo( 39, "Stereo Viewer", tempString[49], R.drawable.s51, true));
        transitions.add( new TransitionInfo( 40, "Swap", tempString[50], R.drawable.s52, true));
        transitions.add( new TransitionInfo( 41, "Directional Warp", tempString[18], R.drawable.s20, true));
        transitions.add( new TransitionInfo( 42, "Directional Wipe", tempString[19], R.drawable.s21, true));
        transitions.add( new TransitionInfo( 43, "Doom screen", tempString[20], R.drawable.s22, true));
        transitions.add( new TransitionInfo( 44, "Fade Gray Scale", tempString[25], R.drawable.s27, true));
        transitions.add( new TransitionInfo( 45, "Fly Eye", tempString[26], R.drawable.s28, true));
        transitions.add( new TransitionInfo( 46, "Glitch Memories", tempString[28], R.drawable.s30, true));
        transitions.add( new TransitionInfo( 47, "Hexagon Alize", tempString[31], R.drawable.s33, true));
        transitions.add( new TransitionInfo( 48, "Luminance Melt", tempString[34], R.drawable.s36, true));
        transitions.add( new TransitionInfo( 49, "Morph", tempString[35], R.drawable.s37, true));
        transitions.add( new TransitionInfo( 50, "Multiply Blend", tempString[37], R.drawable.s39, true));
        transitions.add( new TransitionInfo( 51, "Polka Dots Curtain", tempString[41], R.drawable.s43, true));
        transitions.add( new TransitionInfo( 52, "Radial", tempString[42], R.drawable.s44, true));
        transitions.add( new TransitionInfo( 53, "Ripple", tempString[44], R.drawable.s46, true));
        transitions.add( new TransitionInfo( 54, "Squares Wire", tempString[47], R.drawable.s49, true));
        transitions.add( new TransitionInfo( 55, "Undulating Burn Out", tempString[52], R.drawable.s54, true));
        transitions.add( new TransitionInfo( 56, "Water Drop", tempString[53], R.drawable.s55, true));
        transitions.add( new TransitionInfo( 57, "Wind", tempString[54], R.drawable.s56, true));
        transitions.add( new TransitionInfo( 58, "Window Blinds", tempString[55], R.drawable.s57, true));
        transitions.add( new TransitionInfo( 59, "Window Slice", tempString[56], R.drawable.s58, true));
        // Ids 60 to 66 all share tempString[64] and differ only in name and in their two
        // drawables.
        transitions.add( new TransitionInfo( 60, "Displacement 1", tempString[64], R.drawable.bilinear_lateral, R.drawable.s66, true));
        transitions.add( new TransitionInfo( 61, "Displacement 2", tempString[64], R.drawable.conical, R.drawable.s67, true));
        transitions.add( new TransitionInfo( 62, "Displacement 3", tempString[64], R.drawable.conical_asym, R.drawable.s68, true));
        transitions.add( new TransitionInfo( 63, "Displacement 4", tempString[64], R.drawable.linear_sawtooth_lateral, R.drawable.s69, true));
        transitions.add( new TransitionInfo( 64, "Displacement 5", tempString[64], R.drawable.radial_tri, R.drawable.s70, true));
        transitions.add( new TransitionInfo( 65, "Displacement 6", tempString[64], R.drawable.spiral, R.drawable.s71, true));
        transitions.add( new TransitionInfo( 66, "Displacement 7", tempString[64], R.drawable.square, R.drawable.s72, true));
        // Reads tempString[67], the highest index used from the array.
        transitions.add( new TransitionInfo( 67, "Transition 3", tempString[67], R.drawable.s75, true));
    }

    public static List<TransitionInfo> getTransitions() {
        // Returns the live list, not a copy, so a caller that adds or removes entries changes the
        // registry for every other caller.
        return transitions;
    }

    public static TransitionInfo getTransition(int position) {
        // The position is a list index and matches the id only while the list keeps its initial
        // order. A position outside the list throws IndexOutOfBoundsException.
        return transitions.get(position);
    }

    public static void setAllPremium( boolean state) {
        for (TransitionInfo aTransition : transitions) {
            // Writes the same value into the selected field of every entry;
            // pickRandomTransition(false) reads this field.
            aTransition.selected = state;
        }
    }

    public static void clearTransitions() {
        // The static block runs only once per process, so after this call the list stays empty.
        // getTransition then throws, and pickRandomTransition fails because Random.nextInt(0)
        // throws IllegalArgumentException.
        transitions.clear();
    }

    public static TransitionInfo pickRandomTransition(boolean allFree) {
        Random random = new Random();
        if (allFree) {
            // With allFree, every entry is equally likely; with all 68 entries present, each has a
            // 1 in 68 chance.
            int i = random.nextInt(transitions.size());
            return getTransitions().get(i);
        } else {
            int i = 0;
            do {
                i = random.nextInt(transitions.size());
            } while (transitions.get(i).selected);
            return getTransitions().get(i);
        }
    }
}
