/*
 * Supplies a crop rectangle's position, size and scale to ImageTouchView.
 */
package com.garlara.emojipro.genc;

import android.graphics.PointF;

public interface CropFrame {

	float getFrameScale();

	float getFrameHeight();

	float getFrameWidth();

	PointF getFramePosition();
}
