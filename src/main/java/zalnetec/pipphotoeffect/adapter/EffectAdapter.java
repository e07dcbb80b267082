/*
 * Shows one thumbnail per asset path in a grid. Each time a row is bound, the asset is loaded from
 * its path and turned into a framed thumbnail sized through the hosting activity.
 */
package zalnetec.pipphotoeffect.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import zalnetec.pipphotoeffect.utils.ImageUtils;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

public class EffectAdapter extends BaseAdapter {

    private Context context;
    /**
     * These are asset paths; getItem returns the path string, not a bitmap.
     */
    private String[] effects;

    public EffectAdapter(Context context, String[] effects) {
        this.context = context;
        this.effects = effects;
    }

    @Override
    public int getCount() {
        return effects != null ? effects.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return effects[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EffectViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_effect, null);
            holder = new EffectViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_shape_thumb);
            convertView.setTag(holder);
        } else {
            holder = (EffectViewHolder) convertView.getTag();
        }

        // The asset is decoded again on every bind, including when a recycled row is rebound.
        Bitmap bitmap = ImageUtils.loadAssetBitmap(context, effects[position]);

        // The context is cast to Activity, so this adapter has to be built with an Activity.
        holder.thumb.setImageBitmap(ImageUtils.createFrameThumbnail(bitmap, (Activity) context));
        return convertView;
    }

    private class EffectViewHolder {
        ImageView thumb;
    }
}
