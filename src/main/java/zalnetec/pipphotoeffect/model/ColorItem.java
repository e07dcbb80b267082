package zalnetec.pipphotoeffect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One colour swatch of the text screen.
 */
public class ColorItem {

    /**
     * ARGB colours with full alpha, in grid order. Index 0, white, is the default text colour.
     */
    private static final int[] SWATCHES = {0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800};

    private final int color;

    public ColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The swatches offered for text, in grid order.
     */
    public static List<ColorItem> swatches() {
        List<ColorItem> items = new ArrayList<ColorItem>();
        // Builds a new list on each call, so a caller may change it.
        for (int color : SWATCHES) {
            items.add(new ColorItem(color));
        }
        return items;
    }
}
