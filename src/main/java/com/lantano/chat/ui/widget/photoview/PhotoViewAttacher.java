/*
 * Adds pinch zoom, drag, fling, double-tap zoom, single-tap and long-press handling to an
 * ImageView by taking over its touch listener and drawing through an image matrix. Each touch goes
 * first to ScaleDragDetector, which reports drags, flings and pinches back through
 * OnGestureListener, and then to a framework GestureDetector for taps. Every change is made to
 * suppMatrix and then passes through checkMatrixBounds. That method pulls the picture back inside
 * the view and records which horizontal edge has been reached. The drawn matrix is baseMatrix (the
 * fit) followed by suppMatrix, and the edge state decides when a drag is handed back to the parent
 * view.
 */
package com.lantano.chat.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.lantano.chat.ui.widget.photoview.gestures.GestureDetector;
import com.lantano.chat.ui.widget.photoview.gestures.OnGestureListener;

/**
 * 给 ImageView 加上缩放、拖动、惯性滑动、双击缩放和单击回调。
 * The picture is fitted to the view (base matrix); the user's zoom and pan live in suppMatrix.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnPhotoTapListener {
        /**
         * 单击，x/y 为点击位置在图片上的比例（图片内为 0-1）
         */
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Scales are read from suppMatrix alone, relative to the fitted picture: 1 is the fitted size,
     * 2 is the double-tap zoom and 4 is the pinch limit.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 4.0f;

    /** 图片左右边缘的状态 */
    private static final int EDGE_NONE = -1, EDGE_LEFT = 0, EDGE_RIGHT = 1, EDGE_BOTH = 2;

    private final ImageView imageView;
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * A scratch array reused by getScale so that no array is allocated per touch event.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Overwritten by every checkMatrixBounds call. It starts at EDGE_BOTH, so a drag before the
     * first check is released to the parent.
     */
    private int scrollEdge = EDGE_BOTH;
    private FlingRunnable currentFling;

    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        // The image matrix set later only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(imageView.getContext());
        // The listener must be set before any touch arrives, because ScaleDragDetector calls it
        // without a null check.
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (longClickListener != null) {
                            longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                        }
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (photoTapListener == null) return false;
                        // A tap beside the picture counts too; its fractions then lie outside 0-1.
                        RectF rect = getDisplayRect();
                        // The position is given as a fraction of the displayed picture. If it
                        // spans x = 100 to 500 (width 400), a tap at x = 300 gives 0.5 and a tap
                        // at x = 50 gives -0.125. With no drawable or a zero size, the value is 0.
                        float x = rect == null || rect.width() == 0 ? 0 : (e.getX() - rect.left) / rect.width();
                        float y = rect == null || rect.height() == 0 ? 0 : (e.getY() - rect.top) / rect.height();
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, x, y);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles between the fitted size and MID_SCALE around the tap point.
                        float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        // Example: at scale 1.5 a double tap zooms to 2, and at 3 it returns to 1,
                        // in both cases around the tap point.
                        zoomTo(target, e.getX(), e.getY());
                        return true;
                    }
                });
        // Fits the picture at once. Before layout the view size is 0, so baseMatrix stays identity
        // until a later update().
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * 图片或控件大小变化后重新适配并清除缩放
     */
    public void update() {
        // The fit is rebuilt first, then zoom and pan are cleared. The bounds check then centres
        // the fitted picture before it is drawn.
        updateBaseMatrix(imageView.getDrawable());
        suppMatrix.reset();
        checkMatrixBounds();
        setImageViewMatrix(getDrawMatrix());
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // This is the length of the transformed x axis. Since suppMatrix only scales and
        // translates here, it equals MSCALE_X.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            // Without a drawable the event is not consumed, and none of the gestures below run.
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Keep the pager from stealing the gesture until the picture reaches an edge.
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            // A new touch stops any fling still running, so the picture halts under the finger.
            cancelFling();
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && getScale() < MIN_SCALE) {
            // The snap back runs before the detectors see the up event, so a pinch released below
            // 1 ends at the fitted size, centred on the view.
            zoomTo(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
        }
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        // Every event is consumed while a drawable is present; the parent only gets the gesture
        // once disallow-intercept is lifted in onDrag.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags reported during a pinch are ignored, so only the scale changes the matrix while
        // two fingers are scaling.
        if (scaleDragDetector.isScaling()) return;
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // At the left/right edge a further horizontal drag goes to the pager (next/previous page).
        ViewParent parent = imageView.getParent();
        // Example: a picture wider than the view sits flush with the view's left side. Dragging
        // right by 5px opens a gap, which checkMatrixBounds closes while setting EDGE_LEFT; since
        // dx >= 1, the parent may now take the gesture. Dragging left instead keeps it here. With
        // EDGE_BOTH, where the picture is no wider than the view, every drag is released.
        if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        currentFling = new FlingRunnable(imageView.getContext());
        // Scroller coordinates come from the current display rect, so the fling continues from
        // wherever the drag left the picture.
        currentFling.fling(imageView.getWidth(), imageView.getHeight(), (int) velocityX, (int) velocityY);
        imageView.post(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in is allowed only below MAX_SCALE, and zooming out only above MIN_SCALE / 2 =
        // 0.5. One step can land slightly past a limit, for example 3.9 × 1.1 ≈ 4.29. A scale
        // below 1 is undone on finger up.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The factor is relative to the current scale: from 1.5 to a target of 2 it is about
        // 1.333, applied around the focus point. The bounds check may then shift the picture.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after the fit, so focus points and drag deltas are in view
        // pixels.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        // The same displayRect instance is returned every time and is overwritten by the next
        // call, so callers use it at once.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        // checkMatrixBounds returns false only when there is no drawable; in that case the view's
        // matrix is left as it is.
        if (checkMatrixBounds()) {
            setImageViewMatrix(getDrawMatrix());
        }
    }

    /**
     * Pulls the picture back so no gap shows at an edge (centred when smaller than the view).
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) return false;
        float height = rect.height(), width = rect.width();
        int viewHeight = imageView.getHeight(), viewWidth = imageView.getWidth();
        float deltaX = 0, deltaY = 0;
        // Vertically, a picture that fits is centred; a taller one first closes a gap at the top,
        // otherwise a gap at the bottom.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (width <= viewWidth) {
            // Example with a view 1000px wide: a picture 800px wide at left = 50 gets deltaX = 100
            // - 50 = 50 and EDGE_BOTH. A picture 2000px wide at left = 30 gets deltaX = -30 and
            // EDGE_LEFT. One flush on both sides gets EDGE_NONE.
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void setImageViewMatrix(Matrix matrix) {
        imageView.setImageMatrix(matrix);
    }

    /**
     * 按 FIT_CENTER 把图片放进控件
     */
    private void updateBaseMatrix(Drawable d) {
        baseMatrix.reset();
        int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        if (d == null || viewWidth == 0 || viewHeight == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            // With no drawable, no view size or no intrinsic size, the base stays identity.
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // Example: a 2000×1000 drawable in a 1000×1000 view is scaled by 0.5 to 1000×500 and
        // shifted 250px down to be centred.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * 惯性滑动
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int currentX, currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) return;
            // Scroller positions are scroll offsets: how far the picture's left and top lie beyond
            // the view's origin. A rect with left = -300 gives startX = 300.
            int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            // On an axis where the picture fits, min, max and start are equal, so the fling moves
            // only along the larger axis. If neither axis is larger, no fling starts, the new
            // scroller stays finished and run() returns at once.
            int minX = maxX > 0 ? 0 : startX, minY = maxY > 0 ? 0 : startY;
            currentX = startX;
            currentY = startY;
            if (maxX > 0 || maxY > 0) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX > 0 ? maxX : startX,
                        minY, maxY > 0 ? maxY : startY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) return;
            int newX = scroller.getCurrX(), newY = scroller.getCurrY();
            // A rising offset moves the picture left or up, hence current minus new.
            // checkAndDisplayMatrix then keeps the picture inside the bounds.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            // The runnable reposts itself every animation frame until the scroller finishes or
            // cancel() forces it to stop.
            imageView.postOnAnimation(this);
        }
    }

    /**
     * Turns touches into drag/fling (one finger) and pinch scale callbacks.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop, minFlingVelocity;
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        private float lastX, lastY;
        private boolean dragging;
        /**
         * -1 means no gesture is being tracked.
         */
        private int activePointerId = -1;

        ScaleDragDetector(Context context) {
            ViewConfiguration config = ViewConfiguration.get(context);
            touchSlop = config.getScaledTouchSlop();
            minFlingVelocity = config.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, so isScaling() already reflects this event
            // when onDrag runs.
            scaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    // A fresh tracker is taken on each down event; the previous one was recycled
                    // on up or cancel.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The remaining finger takes over so the drag does not jump.
                    int upIndex = ev.getActionIndex();
                    if (ev.getPointerId(upIndex) == activePointerId) {
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers and its position becomes the new reference.
                        int newIndex = upIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newIndex);
                        lastX = ev.getX(newIndex);
                        lastY = ev.getY(newIndex);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // findPointerIndex returns -1 when the tracked id is absent from the event;
                    // index 0 is used instead.
                    int index = Math.max(0, ev.findPointerIndex(activePointerId));
                    float x = ev.getX(index), y = ev.getY(index);
                    float dx = x - lastX, dy = y - lastY;
                    if (!dragging) {
                        // lastX and lastY do not move until dragging starts, so the slop is
                        // measured from the down point and the first onDrag delivers the whole
                        // distance moved.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        if (velocityTracker != null) velocityTracker.addMovement(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        // Velocity is in pixels per second. A fling starts when either axis
                        // reaches the minimum, with the sign flipped so that it matches
                        // FlingRunnable's scroll offsets.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vx, -vy);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    // Clearing the pointer id marks the gesture as over; ACTION_UP falls through
                    // to here as well.
                    activePointerId = -1;
                    break;
            }
            return true;
        }
    }
}
