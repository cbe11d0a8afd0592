/*
 * Draws a set of shape flares that are each placed on their own, not along a line. Every flare
 * shares the group matrix, moved by the group position, and a rotation is folded straight into
 * that shared matrix.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Iterator;

public class DiscreteFlareGroup extends FlareController {
    @Override
    public void drawContent(Canvas canvas) {
        Iterator it = this.flares.iterator();
        while (it.hasNext()) {
            ShapeFlare flare = (ShapeFlare) it.next();
            // Each flare gets a fresh copy, so the position shift does not build up in this.matrix
            // from one draw to the next.
            Matrix matrix = new Matrix(this.matrix);
            matrix.postTranslate(this.position.x, this.position.y);
            flare.draw(canvas, matrix);
        }
    }

    @Override
    public void rotate(float delta, float centerX, float centerY) {
        // The angle is negated before it goes into the shared matrix, so every later draw of every
        // flare shows this turn.
        this.matrix.postRotate(-delta, centerX, centerY);
    }
}
