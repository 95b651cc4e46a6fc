/*
 * Callbacks for drag offsets, fling start points with their velocities, and a scale factor around
 * a focus point.
 */
package com.lantano.chat.ui.widget.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
