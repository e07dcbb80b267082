package zalnetec.pipphotoeffect.CropClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import zalnetec.pipphotoeffect.activity.ZoomImageView;

/**
 * Image view that fills itself with its bitmap, centred, lets the user pan and pinch zoom it, and
 * crops the part of the bitmap that is visible in the view.
 */
public class CropperView extends ZoomImageView {

    public CropperView(Context context) {
        super(context);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The larger of the two scales, so that the bitmap fills the view. */
    @Override
    protected float baseScale(float widthScale, float heightScale) {
        // Max makes the bitmap cover the view on both axes and crops the longer side. For example,
        // a 200x100 bitmap in a 100x100 view gets scales 0.5 and 1; it shows at scale 1, so half
        // its width is outside the view.
        return Math.max(widthScale, heightScale);
    }

    /** Returns the part of the bitmap visible in the view, or null without a bitmap. */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return bitmap;
        }
        // The inverse of the image matrix maps the view's rectangle back to bitmap pixels.
        // Together with the next steps, this gives the part of the bitmap currently visible.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(rect);
        // Limits the region to the bitmap. When there is no overlap, intersect returns false and
        // leaves rect unchanged, so null is returned.
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        // Right and bottom are rounded and then clamped to the bitmap size, so rounding up never
        // asks createBitmap for pixels past the edge.
        return Bitmap.createBitmap(bitmap, left, top, Math.min(Math.round(rect.right), bitmap.getWidth()) - left,
                Math.min(Math.round(rect.bottom), bitmap.getHeight()) - top);
    }
}
