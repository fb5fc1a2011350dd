/*
 * Pan-and-pinch image view that keeps its transform in imageMatrix and applies it with
 * setImageMatrix after every touch event. onMeasure computes a fit scale and centring margins. A
 * single pointer drags the image, ScaleListener zooms it between minZoom and maxZoom, and a double
 * tap restores the fitted matrix. After each drag or scale step, fixTrans pulls the translation
 * back into range. Shared fields such as currentZoom, scrollableWidth/Height and viewWidth/Height
 * link these paths, and touchMode keeps dragging and pinching apart.
 */
package com.lannotro.conversor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    // Image view
    public Context context;
    public Matrix imageMatrix;

    // Touch mode
    public int touchMode = NONE;
    /**
     * touchMode is NONE when idle, TOUCH while one finger drags, and TOUCH + TOUCH (2) during a
     * pinch; ACTION_MOVE does not treat the pinch value as a drag.
     */
    private static final int NONE = 0;
    private static final int TOUCH = 1;

    // Gesture (scale & scroll)
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    // Matrix
    public float[] matrixValues;

    // Point & Size
    public PointF lastTouch = new PointF(); // last touch (scroll)
    public PointF startTouch = new PointF(); // first touch (tap determination)
    /**
     * Size of the fitted image at zoom 1 (the view size minus both margins); multiplied by
     * currentZoom, it gives the content size used to clamp drags.
     */
    public float scrollableWidth;
    public float scrollableHeight;
    public float offsetX;
    public float offsetY;
    public float marginX;
    public float marginY;

    // Zoom scale
    public float minZoom = 1; // min scale
    public float maxZoom = 3; // max scale
    public float currentZoom = 1; // current scale
    /**
     * Scale that fits the measured bitmap inside the view; onMeasure and the double-tap reset both
     * build the matrix from it.
     */
    public float fitScale; // optimal scale

    // Boundaries
    public float minTransX;
    public float maxTransX;
    public float minTransY;
    public float maxTransY;

    // Image view size
    public int viewWidth;
    public int viewHeight;
    public int lastHeight;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(final Context context) {

        // Made clickable so that performClick, called from the touch listener on a tap, reaches
        // any click listener.
        super.setClickable(true);

        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);

        // Returning true consumes every event, so the view receives the whole gesture.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Double tap: reset zoom and position.
                if (gestureDetector.onTouchEvent(event)) {
                    // Reset touch mode
                    touchMode = NONE;

                    // Reset variables
                    maxTransY = minTransY;
                    maxTransX = minTransX;
                    lastTouch = new PointF();
                    startTouch = new PointF();
                    matrixValues = new float[9];
                    currentZoom = 1;
                    imageMatrix = new Matrix();

                    // Reset matrix to optimum state.
                    imageMatrix.setScale(fitScale, fitScale);
                    imageMatrix.postTranslate(offsetX, offsetY);
                } else {
                    // The scale detector sees every event first, so a pinch can update the matrix
                    // and touchMode before the switch below.
                    scaleDetector.onTouchEvent(event);

                    PointF currentTouch = new PointF(event.getX(), event.getY());

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouch.set(currentTouch);
                            startTouch.set(lastTouch);
                            touchMode = TOUCH;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (touchMode == TOUCH) {
                                // Handle moving.
                                float deltaX = currentTouch.x - lastTouch.x;
                                float deltaY = currentTouch.y - lastTouch.y;

                                // A drag is zeroed on any axis where the zoomed content fits in
                                // the view; for example, scrollableWidth 800 at zoom 1 in a
                                // 1000-wide view allows no horizontal movement.
                                deltaX = getDragDelta(deltaX, viewWidth, scrollableWidth * currentZoom);
                                deltaY = getDragDelta(deltaY, viewHeight, scrollableHeight * currentZoom);

                                imageMatrix.postTranslate(deltaX, deltaY);
                                fixTrans();

                                lastTouch.set(currentTouch.x, currentTouch.y);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            touchMode = NONE;
                            int xDiff = (int) Math.abs(currentTouch.x - startTouch.x);
                            int yDiff = (int) Math.abs(currentTouch.y - startTouch.y);
                            // A release within 3 pixels of the down point on both axes counts as a
                            // tap.
                            if (xDiff < 3 && yDiff < 3) {
                                performClick();
                            }
                            break;

                        // A pointer-up ends drag mode, so movement resumes only after a new
                        // ACTION_DOWN.
                        case MotionEvent.ACTION_POINTER_UP:
                            touchMode = NONE;
                            break;
                    }
                }

                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }
        });

        // Created after the touch listener is installed but before any event can arrive, so the
        // listener always finds it set.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Both dimensions must be non-zero. The fit is redone only while zoom is 1, so remeasuring
        // does not reset a zoomed image.
        if ((lastHeight != viewWidth) || (lastHeight != viewHeight)) {
            if (viewWidth != 0 && viewHeight != 0) {
                lastHeight = viewHeight;

                if (currentZoom == 1) {
                    // Define the initial size of the image.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_convert);
                    int drawableWidth = bitmap.getWidth();
                    int drawableHeight = bitmap.getHeight();

                    viewWidth = resolveSize(drawableWidth, widthMeasureSpec);
                    viewHeight = resolveSize(drawableHeight, heightMeasureSpec);
                    fitScale = Math.min((float) viewWidth / (float) drawableWidth, (float) viewHeight / (float) drawableHeight);

                    // Make a matrix that will fit the image using a scaling operation.
                    imageMatrix.setScale(fitScale, fitScale);

                    currentZoom = 1;
                    marginY = viewHeight - (drawableHeight * fitScale);
                    marginX = viewWidth - (drawableWidth * fitScale);
                    marginY /= 2;
                    marginX /= 2;
                    offsetX = marginX;
                    offsetY = marginY;
                    imageMatrix.postTranslate(offsetX, offsetY);

                    // With those numbers, scrollableWidth and scrollableHeight are both 1080: the
                    // area the image covers at zoom 1.
                    scrollableWidth = viewWidth - marginX * 2;
                    scrollableHeight = viewHeight - marginY * 2;

                    maxTransX = viewWidth * currentZoom - viewWidth - marginX * 2 * currentZoom;
                    maxTransY = viewHeight * currentZoom - viewHeight - marginY * 2 * currentZoom;
                    minTransX = maxTransX;
                    minTransY = maxTransY;
                    setImageMatrix(imageMatrix);
                }

                // Fix any locations of the image which are out of bounds.
                fixTrans();
            }
        }
    }

    /**
     * Returns 0 when the content fits in the view on that axis, so that axis does not move;
     * otherwise the drag passes through unchanged.
     */
    public float getDragDelta(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    /**
     * Reads the current translation and shifts the matrix by whatever getFixTrans reports as out
     * of range; it posts nothing when both axes are already in range.
     */
    public void fixTrans() {
        imageMatrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, scrollableWidth * currentZoom);
        float fixTransY = getFixTrans(transY, viewHeight, scrollableHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            imageMatrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Content smaller than the view may sit anywhere from 0 to viewSize - contentSize; larger
     * content must cover the view, so trans runs from viewSize - contentSize to 0. The return
     * value is the shift to the nearest bound: with view 1000 and content 1500, trans 100 gives
     * -100 and trans -600 gives 100.
     */
    public float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = TOUCH + TOUCH;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float prevScale = currentZoom;
            // Clamps the zoom and recomputes the step so it lands exactly on the bound: at zoom
            // 2.5, a factor of 1.5 would give 3.75, so zoom becomes 3 and the factor 3 / 2.5 =
            // 1.2.
            currentZoom *= scaleFactor;

            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / prevScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / prevScale;
            }

            maxTransX = viewWidth * currentZoom - viewWidth - marginX * 2 * currentZoom;
            maxTransY = viewHeight * currentZoom - viewHeight - marginY * 2 * currentZoom;

            // While the zoomed content still fits in either dimension, scaling pivots on the view
            // centre so the image stays centred. Once it overflows both, it pivots on the pinch
            // focus.
            if (scrollableWidth * currentZoom <= viewWidth || scrollableHeight * currentZoom <= viewHeight) {
                imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            fixTrans();
            return true;
        }
    }
}
