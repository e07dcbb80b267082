package zalnetec.pipphotoeffect.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image view for pager pages: the image is fitted to the view, can be pinch zoomed between 1x
 * and 5x of the fitted size and panned while it is larger than the view.
 */
public class ZoomImageView extends ImageView {

    /**
     * The upper zoom limit, as a multiple of fitScale.
     */
    private static final float MAX_ZOOM = 5f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private final Matrix matrix = new Matrix();
    /**
     * The scale from the last fit; zooming never goes below it.
     */
    private float fitScale = 1f;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float lastSpacing;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Switches to matrix scaling. */
    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /** Sets the image (may be null) and fits it to the view. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Every new bitmap is refitted, so an earlier zoom and pan never carry over.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting needs the view size. Before the first layout the size is 0 and the matrix stays
        // identity.
        fitImage();
    }

    /**
     * The scale the image first shows at, from the scales that fit its width and its height to the
     * view: the smaller, so that the whole image shows.
     */
    protected float baseScale(float widthScale, float heightScale) {
        // For example, a 200x100 image in a 100x100 view gets 0.5 and 1. Here that gives 0.5, so
        // the image shows at 100x50.
        return Math.min(widthScale, heightScale);
    }

    /** Computes the centred base matrix from the drawable size and the view size. */
    private void fitImage() {
        // Resets the matrix, scale and touch mode before each fit, so a gesture in progress cannot
        // act on the old matrix.
        matrix.reset();
        fitScale = 1f;
        mode = MODE_NONE;
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (d != null && w > 0 && h > 0) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            if (dw > 0 && dh > 0) {
                fitScale = baseScale((float) w / dw, (float) h / dh);
                matrix.postScale(fitScale, fitScale);
                // Centres the image: with the numbers above, the y offset is (100 - 50) / 2 = 25.
                matrix.postTranslate((w - dw * fitScale) / 2f, (h - dh * fitScale) / 2f);
            }
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without an image, the default touch handling runs and nothing zooms.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG;
                lastX = event.getX();
                lastY = event.getY();
                // The touch is only claimed from the pager when the image can pan, so a swipe on a
                // fitted image still turns the page.
                if (overflows()) {
                    disallowParentIntercept();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastSpacing = spacing(event);
                    // Two pointers within 10 px do not start a zoom, which keeps the spacing ratio
                    // away from tiny divisors.
                    if (lastSpacing > 10f) {
                        mode = MODE_ZOOM;
                        disallowParentIntercept();
                    } else {
                        mode = MODE_NONE;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    float newSpacing = spacing(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    if (newSpacing > 10f && lastSpacing > 0f) {
                        // Zooms by the ratio of spacings: fingers spreading from 100 to 120 px
                        // zoom by 1.2 about their midpoint.
                        zoomBy(newSpacing / lastSpacing, midX, midY);
                    }
                    // Stored even when no zoom happened, so the next ratio is measured from here.
                    lastSpacing = newSpacing;
                } else if (mode == MODE_DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                    if (overflows()) {
                        disallowParentIntercept();
                        matrix.postTranslate(x - lastX, y - lastY);
                        keepInBounds();
                        setImageMatrix(matrix);
                        invalidate();
                    }
                    // The position is updated even when nothing panned, so the first pan step
                    // after zooming in does not jump.
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue as a drag with the finger that stays down.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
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
        // Returning true consumes the down event, so the rest of the gesture keeps coming here.
        return true;
    }

    /** Zooms about a point, keeping the zoom between 1x and 5x of the fitted size. */
    private void zoomBy(float factor, float px, float py) {
        float current = currentScale();
        float target = current * factor;
        float min = fitScale;
        float max = fitScale * MAX_ZOOM;
        if (target < min) {
            target = min;
        } else if (target > max) {
            target = max;
        }
        // The factor is relative to the current scale. At scale 2 with a minimum of 1, a factor of
        // 0.4 targets 0.8, which clamps to 1, so 0.5 is applied.
        float applied = target / current;
        matrix.postScale(applied, applied, px, py);
        keepInBounds();
        setImageMatrix(matrix);
        invalidate();
        if (overflows()) {
            disallowParentIntercept();
        }
    }

    /** Keeps the image covering the view where it is larger and centred where it is smaller. */
    private void keepInBounds() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (d == null || w <= 0 || h <= 0) {
            return;
        }
        RectF r = imageRect(d);
        float dx = 0f;
        float dy = 0f;
        // On an axis where the image is no larger than the view, it is centred. Where it is
        // larger, any gap at an edge is closed.
        if (r.width() <= w) {
            dx = (w - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < w) {
            dx = w - r.right;
        }
        if (r.height() <= h) {
            dy = (h - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < h) {
            dy = h - r.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /** The image's bounds in the view. */
    private RectF imageRect(Drawable d) {
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }

    /** Whether the image is larger than the view, so that a drag can move it. */
    private boolean overflows() {
        RectF r = imageRect(getDrawable());
        // The half-pixel tolerance keeps rounding error at fitScale from counting as overflow.
        return r.width() > getWidth() + 0.5f || r.height() > getHeight() + 0.5f;
    }

    /** Asks the parent (the pager) not to intercept this touch. */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            // The parent clears this request when the gesture ends, so it is made again on each
            // touch that needs it.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Current scale of the matrix. */
    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // The length of the first column is the x scale even if the matrix were rotated. In this
        // view the matrix only scales and translates.
        float s = (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X]
                + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
        // Falling back to 1 keeps zoomBy from dividing by zero.
        return s > 0f ? s : 1f;
    }

    /** Distance between the first two pointers. */
    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
