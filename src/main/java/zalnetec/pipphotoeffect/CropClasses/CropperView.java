package zalnetec.pipphotoeffect.CropClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that fills itself with its bitmap, lets the user pan and pinch zoom it, and crops
 * the part of the bitmap that is visible in the view.
 */
public class CropperView extends ImageView {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private Bitmap bitmap;
    private Matrix matrix;
    private float fillScale = 1f;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float lastSpacing;
    private float lastMidX;
    private float lastMidY;

    public CropperView(Context context) {
        super(context);
        init();
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Sets up the matrix scale type. */
    private void init() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        setScaleType(ScaleType.MATRIX);
    }

    /** Keeps the bitmap and resets the matrix so it fills the view again. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        bitmap = bm;
        super.setImageBitmap(bm);
        setScaleType(ScaleType.MATRIX);
        matrix.reset();
        if (getWidth() > 0 && getHeight() > 0) {
            resetMatrix();
        } else {
            setImageMatrix(matrix);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** Scales the bitmap to fill the view and centres it. */
    private void resetMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
        int w = getWidth();
        int h = getHeight();
        if (bitmap == null || w <= 0 || h <= 0) {
            setImageMatrix(matrix);
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            setImageMatrix(matrix);
            return;
        }
        fillScale = Math.max((float) w / bw, (float) h / bh);
        matrix.postScale(fillScale, fillScale);
        matrix.postTranslate((w - bw * fillScale) / 2f, (h - bh * fillScale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastSpacing = spacing(event);
                    lastMidX = (event.getX(0) + event.getX(1)) / 2f;
                    lastMidY = (event.getY(0) + event.getY(1)) / 2f;
                    mode = lastSpacing > 10f ? MODE_ZOOM : MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    applyMatrix();
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    float newSpacing = spacing(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    if (newSpacing > 10f && lastSpacing > 0f) {
                        float factor = newSpacing / lastSpacing;
                        float current = currentScale();
                        if (current * factor < fillScale) {
                            factor = fillScale / current;
                        }
                        matrix.postScale(factor, factor, midX, midY);
                        matrix.postTranslate(midX - lastMidX, midY - lastMidY);
                        applyMatrix();
                    }
                    lastSpacing = newSpacing;
                    lastMidX = midX;
                    lastMidY = midY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue as a drag with the finger that stays down.
                int up = event.getActionIndex();
                int keep = up == 0 ? 1 : 0;
                if (keep < event.getPointerCount()) {
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                }
                mode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        return true;
    }

    /** Returns the part of the bitmap visible in the view, or null without a bitmap. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return bitmap;
        }
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return bitmap;
        }
        RectF rect = new RectF(0, 0, w, h);
        inverse.mapRect(rect);
        if (!rect.intersect(0, 0, bw, bh)) {
            return null;
        }
        int left = clamp(Math.round(rect.left), 0, bw);
        int top = clamp(Math.round(rect.top), 0, bh);
        int right = clamp(Math.round(rect.right), 0, bw);
        int bottom = clamp(Math.round(rect.bottom), 0, bh);
        if (right - left <= 0 || bottom - top <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** Applies the matrix and redraws. */
    private void applyMatrix() {
        setImageMatrix(matrix);
        invalidate();
    }

    /** Current scale of the matrix. */
    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        float sx = values[Matrix.MSCALE_X];
        float skew = values[Matrix.MSKEW_Y];
        float s = (float) Math.sqrt(sx * sx + skew * skew);
        return s > 0f ? s : 1f;
    }

    /** Distance between the first two pointers. */
    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
