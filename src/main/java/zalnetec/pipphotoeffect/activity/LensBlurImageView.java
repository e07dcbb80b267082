/*
 * Composites a masked source image over a base image and an optional overlay, and lets the user
 * drag, pinch-scale and twist the mask and overlay by touch. The bitmaps come either from the
 * image, mask and overlay XML attributes or from setImages, and both paths end in
 * updateBlurredImage, which builds the displayed result. On every touch event onTouch updates
 * imageMatrix from the gesture, then updateMasks redraws the mask and overlay through that matrix
 * and updateBlurredImage composites again. The source and base are never transformed, so only the
 * region where the mask lets the source through appears to move.
 */
package zalnetec.pipphotoeffect.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

public class LensBlurImageView extends ImageView implements View.OnTouchListener {
    int imageResId = 0;
    int maskResId = 0;
    int overlayResId = 0;
    /**
     * The Source fields keep the untransformed originals, while maskBitmap and overlayBitmap hold
     * the matrix-transformed versions that are actually composited.
     */
    Bitmap sourceBitmap;
    Bitmap maskSource;
    Bitmap overlaySource;
    Bitmap baseBitmap;
    /**
     * Only its size is read, to size the composite bitmaps, and in this class it is always set to
     * sourceBitmap.
     */
    Bitmap displayBitmap;
    Bitmap maskBitmap;
    Bitmap overlayBitmap;
    TypedArray attributes;
    /**
     * setImages sets this to true unconditionally, so the overlay passed there is drawn and
     * transformed like one from XML.
     */
    boolean hasOverlay;
    /**
     * imageMatrix is the live transform for the mask and overlay, and savedMatrix is its value
     * when the gesture began, so each move is applied from that snapshot instead of piling up.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger scale.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startDistance = 1f;
    private float startAngle = 0f;
    private float currentAngle = 0f;
    /**
     * Set to a new array when a second finger goes down and cleared on down and up events; move
     * events rotate only while it is non-null.
     */
    private float[] pointerCoords = null;

    public LensBlurImageView(Context context) {
        super(context);
    }

    public LensBlurImageView(Context context, AttributeSet attr) {
        super(context, attr);

        // A resource id of 0 means the attribute is absent.
        attributes = getContext().obtainStyledAttributes(attr, R.styleable.LensBlurImageView, 0, 0);

        imageResId = attributes.getResourceId(R.styleable.LensBlurImageView_image, 0);
        maskResId = attributes.getResourceId(R.styleable.LensBlurImageView_mask, 0);
        overlayResId = attributes.getResourceId(R.styleable.LensBlurImageView_overlay, 0);

        // Both an image and a mask are needed; if either is missing nothing is decoded and
        // setImages must supply the bitmaps.
        if (imageResId != 0 && maskResId != 0) {

            sourceBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
            displayBitmap = sourceBitmap;

            maskSource = BitmapFactory.decodeResource(getResources(), maskResId);
            maskBitmap = maskSource;
            // No base image comes from XML, so the base is left transparent.
            baseBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);

            if (overlayResId != 0) {

                overlaySource = BitmapFactory.decodeResource(getResources(), overlayResId);
                overlayBitmap = overlaySource;
                hasOverlay = true;

            }
            updateBlurredImage();
        }

        setOnTouchListener(this);
        attributes.recycle();

    }

    /**
     * Distance between the first two pointers, so the event needs at least two of them. Example:
     * points (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Keeps the source only where the mask is opaque and draws it over the base and overlay.
    private void updateBlurredImage() {

        int bmpWidth = displayBitmap.getWidth();
        int bmpHeight = displayBitmap.getHeight();

        Bitmap compositeBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Config.ARGB_8888);
        Canvas canvas = new Canvas(compositeBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the source pixels weighted by the mask's alpha, so where the mask is
        // transparent the source is removed.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);
        canvas.save();

        Bitmap resultBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Config.ARGB_8888);
        canvas = new Canvas(resultBmp);
        // Drawing order sets the layering: base at the bottom, then the overlay, then the masked
        // source on top.
        canvas.drawBitmap(baseBitmap, 0, 0, null);

        if (hasOverlay) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }

        canvas.drawBitmap(compositeBmp, 0, 0, null);
        setImageBitmap(resultBmp);
        // CENTER shows the result at its own pixel size without scaling it.
        setScaleType(ImageView.ScaleType.CENTER);
    }

    private void calculateMidPoint(PointF scaleAxis, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        scaleAxis.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0; because it comes from atan2, it
     * lies between -180 and 180.
     */
    private float angleBetween(MotionEvent event) {
        double difX = event.getX(0) - event.getX(1);
        double difY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(difY, difX));
    }

    /**
     * The new bitmaps take the original mask's size, so parts moved outside that area are clipped;
     * the overlay is also given the mask's size.
     */
    private void updateMasks() {

        Bitmap bmp = Bitmap.createBitmap(maskSource.getWidth(), maskSource.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(maskSource, imageMatrix, null);
        maskBitmap = bmp;

        if (hasOverlay) {
            bmp = Bitmap.createBitmap(maskSource.getWidth(), maskSource.getHeight(), Config.ARGB_8888);
            canvas = new Canvas(bmp);
            canvas.drawBitmap(overlaySource, imageMatrix, null);
            overlayBitmap = bmp;
        }
    }

    /**
     * All four bitmaps should match the source's size, because compositing draws each one at the
     * origin onto canvases of the source's size.
     */
    public void setImages(Bitmap masterBmp, Bitmap initialMask, Bitmap initialOverlay, Bitmap baseImage) {
        sourceBitmap = masterBmp;
        displayBitmap = sourceBitmap;
        baseBitmap = baseImage;
        maskSource = initialMask;
        maskBitmap = initialMask;
        overlaySource = initialOverlay;
        overlayBitmap = initialOverlay;
        hasOverlay = true;
        updateBlurredImage();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Taking the snapshot here lets each move rebuild the transform from where the
                // gesture started.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                pointerCoords = null;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);
                // A spread of 10 pixels or less leaves touchMode unchanged, which avoids a huge
                // scale from a near-zero divisor.
                if (startDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    calculateMidPoint(midPoint, event);
                    touchMode = 2;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = angleBetween(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == 1) {
                    float x, y;
                    imageMatrix.set(savedMatrix);
                    x = event.getX() - startPoint.x;
                    y = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(x, y);

                } else if (touchMode == 2) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Example: fingers 100 apart when the second one went down and 150 apart
                        // now give a scale of 1.5 about the starting midpoint.
                        float scale = (newDist / startDistance);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (pointerCoords != null && event.getPointerCount() == 2) {
                        currentAngle = angleBetween(event);
                        float rotate = currentAngle - startAngle;
                        float[] matrixValues = new float[9];
                        imageMatrix.getValues(matrixValues);
                        // The rotation is added on top of the scale and pivots on the source's
                        // centre, not on the fingers' midpoint; with startAngle 10 and
                        // currentAngle 40 it turns by 30 degrees.
                        imageMatrix.postRotate(rotate, (sourceBitmap.getWidth() / 2), (sourceBitmap.getHeight() / 2));
                    }
                }
                break;
        }

        // Every event, down and up included, rebuilds the mask, overlay and composite, so the
        // source and mask bitmaps must be set before any touch.
        updateMasks();
        updateBlurredImage();
        System.gc();
        return true;
    }

    /**
     * Passing false detaches the listener, which freezes the current transform until true attaches
     * it again.
     */
    public void setTransformation(boolean add) {
        if (add) setOnTouchListener(this);
        else setOnTouchListener(null);
    }
}
