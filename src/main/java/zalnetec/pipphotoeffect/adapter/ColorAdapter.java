/*
 * Feeds a grid or list of color swatches. Each row shows its ColorItem as an oval filled with that
 * color, with a 1dp stroke in a darker shade of it. setSelected marks one position, which gets a
 * highlight background. setItems replaces the contents, and both setters refresh the attached
 * view.
 */
package zalnetec.pipphotoeffect.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import zalnetec.pipphotoeffect.model.ColorItem;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseAdapter {

    private Context context;
    private List<ColorItem> items;
    /**
     * -1 means no swatch is highlighted, because no position ever equals it.
     */
    private int selected = -1;

    public ColorAdapter(Context context) {
        this.context = context;

        items = new ArrayList<ColorItem>();
    }

    /**
     * Returns null for positions past the end instead of throwing.
     */
    public ColorItem getColorItem(int position) {
        if (items != null && position < items.size())
            return items.get(position);

        return null;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show until setItems is called again.
     */
    public void setItems(List<ColorItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelected(int pos) {
        selected = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getColorItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ColorItem colorItem = items.get(position);

        ColorViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_font_item_color, null);
            holder = new ColorViewHolder();
            holder.container = (FrameLayout) convertView.findViewById(R.id.item_container);
            holder.image = (ImageView) convertView.findViewById(R.id.small_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        GradientDrawable shape;
        // A recycled row's existing GradientDrawable is recolored in place; a new oval is built
        // only on first use.
        Drawable drawable = holder.image.getDrawable();
        int color = colorItem.getColor();
        if (drawable != null && drawable instanceof GradientDrawable) {
            shape = (GradientDrawable) drawable;
        } else {
            shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
        }
        // Each channel is scaled by 192/256, which gives a stroke at three quarters of the fill's
        // brightness; for example, a red channel of 200 becomes 192 * 200 / 256 = 150.
        int stroke = 192;
        int strokeColor = Color.rgb(stroke * Color.red(colorItem.getColor()) / 256, stroke * Color.green(color) / 256, stroke
                * Color.blue(color) / 256);

        shape.setColor(color);
        // The stroke is 1dp converted to pixels for this display, for example 3 pixels at a
        // density of 3.
        shape.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()),
                strokeColor);

        holder.image.setImageDrawable(shape);

        // Recycled rows must have their background reset either way, or a highlight would carry
        // over to other positions.
        if (selected == position)
            holder.container.setBackgroundResource(R.drawable.font_bg_color_select);
        else
            holder.container.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        return convertView;
    }

    private class ColorViewHolder {
        FrameLayout container;
        ImageView image;
    }
}
