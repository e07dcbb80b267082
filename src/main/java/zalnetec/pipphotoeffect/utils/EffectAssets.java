package zalnetec.pipphotoeffect.utils;

import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

/**
 * The shapes, overlays, stickers and effect thumbnails the editors offer, each list in grid order.
 */
public class EffectAssets {

    /**
     * Asset paths of the shape masks; the sharp photo shows where a mask is opaque.
     */
    public static final String[] shapePaths = {"shapes/shape_1.png", "shapes/shape_2.png"};

    /**
     * Asset paths of the overlays, one a shape, a little larger than its mask so it shows as a
     * border.
     */
    public static final String[] shapeOverlayPaths = {"shapes/overlay_1.png", "shapes/overlay_2.png"};

    /**
     * One sticker per grid cell, in this order: position 0 in the sticker grid adds sticker_1.
     */
    public static final int[] stickerResIds = {R.drawable.sticker_1, R.drawable.sticker_2};

    /**
     * One thumbnail a filter, in the order of ColorFilterFactory.effect1() to effect23().
     */
    public static final int[] effectThumbResIds = {R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3,
            R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6, R.drawable.effect_7, R.drawable.effect_8,
            R.drawable.effect_9, R.drawable.effect_10, R.drawable.effect_11, R.drawable.effect_12,
            R.drawable.effect_13, R.drawable.effect_14, R.drawable.effect_15, R.drawable.effect_16,
            R.drawable.effect_17, R.drawable.effect_18, R.drawable.effect_19, R.drawable.effect_20,
            R.drawable.effect_21, R.drawable.effect_22, R.drawable.effect_23};
}
