/*
 * Draws one bitmap through a Matrix that maps bitmap coordinates to view coordinates. Drawing, the
 * frame, the handles and hit tests all derive from that matrix. initMatrix centres the bitmap
 * once: in setBitmap if the view already has a size, otherwise at the first onSizeChanged. After
 * that, matrixInitialized keeps later size changes from undoing the user's edits. A touch down
 * chooses delete, scale-rotate or move, and each later move event applies only the change since
 * the previous point. What removing and selecting do is left to the listener.
 */
package zalnetec.pipphotoeffect.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-size overlay view that draws one sticker bitmap which can be moved, scaled, rotated and
 * removed by touch while it is in edit.
 */
public class StickerView extends View {

    /** Callbacks for sticker selection and removal. */
    public interface OperationListener {
        void onRemove();

        void onSelect(StickerView stickerView);

        void queryIndex(StickerView stickerView);
    }

    /**
     * In pixels, not scaled by density. It is used both to draw the handles and as the hit
     * distance for taps on them.
     */
    private static final float HANDLE_RADIUS = 20f;

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Cleared by setBitmap so that a new bitmap is centred; set by initMatrix.
     */
    private boolean matrixInitialized;
    /**
     * Only while true are the frame and handles drawn and the handle taps recognised.
     */
    private boolean inEdit;
    private OperationListener operationListener;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Chosen on ACTION_DOWN and kept until up or cancel; lastX and lastY hold the previous touch
     * point, so each move applies only its delta.
     */
    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
        init();
    }

    /** Sets up the paints. */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame stroke is 2 dp; at density 3 it is 6 px.
        framePaint.setStrokeWidth(2f * density);
        deletePaint.setColor(Color.RED);
        deletePaint.setStyle(Paint.Style.FILL);
        scalePaint.setColor(Color.BLUE);
        scalePaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(3f);
    }

    /** Sets the sticker bitmap; it is centred once the view has a size. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrixInitialized = false;
        matrix.reset();
        // Without a size yet, centring waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            initMatrix(getWidth(), getHeight());
        }
        invalidate();
    }

    /** Sets the listener for remove, select and index callbacks. */
    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    /** Shows or hides the frame and handles. */
    public void setInEdit(boolean inEdit) {
        if (this.inEdit != inEdit) {
            this.inEdit = inEdit;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once centred, later size changes keep the user's position, scale and rotation.
        if (!matrixInitialized) {
            initMatrix(w, h);
        }
    }

    /** Centres the bitmap in a view of the given size, scaling it down if it is too wide. */
    private void initMatrix(int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        matrix.reset();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Only the width is checked. A wider bitmap is shown at half the view width, for example
        // 2000 px in a 1080 px view gives a scale of 0.27, about 540 px wide.
        if (bw > w) {
            float scale = (w / 2f) / bw;
            matrix.postScale(scale, scale, bw / 2f, bh / 2f);
        }
        // Scaling about the bitmap centre leaves that point fixed, so this shift puts the centre
        // at the middle of the view, whether or not it was scaled.
        matrix.postTranslate(w / 2f - bw / 2f, h / 2f - bh / 2f);
        matrixInitialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The bitmap is drawn whether or not it is in edit; only the frame and handles depend on
        // inEdit.
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        // Corners: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
        canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
        canvas.drawLine(c[2], c[3], c[4], c[5], framePaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], framePaint);
        canvas.drawLine(c[6], c[7], c[0], c[1], framePaint);

        // The arms of the delete cross reach 9 px from the handle centre each way (20 × 0.45).
        float d = HANDLE_RADIUS * 0.45f;
        canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, deletePaint);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, iconPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, iconPaint);

        // The scale-rotate handle sits on the transformed bottom-right corner, so it follows
        // rotation.
        canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, scalePaint);
        canvas.drawCircle(c[4], c[5], HANDLE_RADIUS * 0.5f, iconPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null) {
                    // Returning false passes the gesture on to the views below and stops this view
                    // from getting its later events.
                    return false;
                }
                float[] c = corners();
                // Handles are tested before the body, so a tap on a handle that overlaps the
                // bitmap counts as the handle. Delete keeps MODE_NONE and returns true, so the
                // rest of that gesture is taken but ignored.
                if (inEdit && distance(x, y, c[0], c[1]) <= HANDLE_RADIUS) {
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onRemove();
                    }
                    return true;
                }
                if (inEdit && distance(x, y, c[4], c[5]) <= HANDLE_RADIUS) {
                    mode = MODE_SCALE_ROTATE;
                    lastX = x;
                    lastY = y;
                    return true;
                }
                if (isInBitmap(x, y)) {
                    // onSelect fires only for a sticker not yet in edit, while queryIndex fires on
                    // every touch of the body.
                    if (!inEdit && operationListener != null) {
                        operationListener.onSelect(this);
                    }
                    if (operationListener != null) {
                        operationListener.queryIndex(this);
                    }
                    mode = MODE_MOVE;
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                }
                mode = MODE_NONE;
                // A tap outside the bitmap is refused, so it can reach a sticker or view beneath
                // this one.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mode != MODE_NONE;
                mode = MODE_NONE;
                return handled;
            default:
                // Other actions, such as a second finger going down, change nothing, and the
                // gesture stays owned while a mode is active.
                return mode != MODE_NONE;
        }
    }

    /** Scales and rotates about the sticker centre so the handle follows the finger. */
    private void scaleAndRotate(float x, float y) {
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        // Maps the bitmap centre into view coordinates, so the sticker turns and grows about its
        // visual centre.
        matrix.mapPoints(center);
        float cx = center[0];
        float cy = center[1];
        float prevDist = distance(lastX, lastY, cx, cy);
        float newDist = distance(x, y, cx, cy);
        // Scales by the ratio of the finger's distances from the centre; moving from 100 px to 150
        // px away gives 1.5×. The check avoids dividing by zero when a point lies on the centre.
        if (prevDist > 0f && newDist > 0f) {
            matrix.postScale(newDist / prevDist, newDist / prevDist, cx, cy);
        }
        double prevAngle = Math.atan2(lastY - cy, lastX - cx);
        double newAngle = Math.atan2(y - cy, x - cx);
        // Rotates by the change in the finger's angle around the centre; moving from 0° to 30°
        // turns the sticker 30°.
        float degrees = (float) Math.toDegrees(newAngle - prevAngle);
        matrix.postRotate(degrees, cx, cy);
    }

    /** The four transformed bitmap corners: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float[] pts = {0f, 0f, bw, 0f, bw, bh, 0f, bh};
        matrix.mapPoints(pts);
        return pts;
    }

    /** Whether the view point lies on the transformed bitmap. */
    private boolean isInBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Inversion fails only for a singular matrix, and then no point counts as a hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // Testing the point in bitmap coordinates gives an exact hit test even when the sticker is
        // rotated; the edges count as inside.
        return pt[0] >= 0f && pt[0] <= bitmap.getWidth()
                && pt[1] >= 0f && pt[1] <= bitmap.getHeight();
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
