/*
 * Flare group that draws each element through a copy of the shared transform shifted by the drag
 * position, and turns its pivoted rotations the opposite way.
 */
package com.soltara.editimage.customview.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;

public class ReverseFlareGroup extends FlareGroup {
	@Override
	public void drawElements(Canvas canvas) {
		for (FlareElement flareElement : elements) {
			Matrix matrix = new Matrix(transform);
			matrix.postTranslate(position.x, position.y);
			flareElement.draw(canvas, matrix);//Draw on canvas
		}
	}

	@Override
	public void rotate(float degrees, float px, float py) {
		// Negating the angle mirrors the rotation that touch moves produce; the one-argument
		// rotate is not reversed.
		transform.postRotate(-degrees, px, py);
	}
}
