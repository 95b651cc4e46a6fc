/*
 * Contract for a detector that takes touch events and reports gestures to an OnGestureListener.
 */
package com.lantano.chat.ui.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
